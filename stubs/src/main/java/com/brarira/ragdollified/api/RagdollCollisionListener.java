// Stand-in for the base ragdoll mod's RagdollCollisionListener.
package com.brarira.ragdollified.api;

@FunctionalInterface
public interface RagdollCollisionListener {
    void onCollision(RagdollCollision collision);
}
