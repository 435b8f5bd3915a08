// Stand-in for the base ragdoll mod's server API: starts and stops the bodies the client API sees.
package com.brarira.ragdollified.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RagdollifiedServerApi {
    private RagdollifiedServerApi() {
    }

    /** A body for the player's entity, lying at the origin and keeping what it was given. */
    public static void startPlayerRagdoll(ServerPlayer player, Vec3 origin, float yaw, float pitch, Vec3 launch,
            @Nullable Vec3 blastCentre, int retentionTicks) {
        RagdollifiedApi.start(new RagdollifiedApi.Body(player.getId(), origin, yaw, pitch, launch, blastCentre, retentionTicks));
    }

    public static void stopRagdoll(int entityId) {
        RagdollifiedApi.remove(entityId);
    }
}
