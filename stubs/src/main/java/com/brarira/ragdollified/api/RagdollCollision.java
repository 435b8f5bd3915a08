// Stand-in for the base ragdoll mod's RagdollCollision: a body hitting something.
package com.brarira.ragdollified.api;

import net.minecraft.world.phys.Vec3;

public record RagdollCollision(int entityId, boolean isTerrain, Vec3 normal, double impactSpeed) {
}
