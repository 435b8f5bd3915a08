// Stand-in for the base ragdoll mod's RagdollPart: a body's parts, placed around its torso.
package com.brarira.ragdollified;

import net.minecraft.world.phys.Vec3;

public enum RagdollPart {
    TORSO(0, 0, 0),
    HEAD(0, 0, 0.6),
    LEFT_ARM(0.35, 0, 0.1),
    RIGHT_ARM(-0.35, 0, 0.1),
    LEFT_LEG(0.12, 0, -0.7),
    RIGHT_LEG(-0.12, 0, -0.7);

    /** Where the part lies relative to the torso. */
    public final Vec3 offset;

    RagdollPart(double x, double y, double z) {
        this.offset = new Vec3(x, y, z);
    }
}
