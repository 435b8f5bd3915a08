// Stand-in for the base ragdoll mod's CameraOptions: how a camera rides a body part.
package com.brarira.ragdollified.api;

public record CameraOptions() {
    public static final CameraOptions DEFAULT = new CameraOptions();
}
