// Stand-in for the base ragdoll mod's RagdollState: where a body and its parts are.
package com.brarira.ragdollified.api;

import java.util.Map;

import com.brarira.ragdollified.RagdollPart;

import net.minecraft.world.phys.Vec3;

public record RagdollState(Vec3 torsoPosition, boolean settled, Map<RagdollPart, Vec3> partPositions) {
}
