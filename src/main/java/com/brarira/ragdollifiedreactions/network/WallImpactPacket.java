/*
 * Carries one impact speed from a client to the server, where handle passes it with the sending
 * player to ServerRagdolls.onWallImpact. The payload is a single float, written by encode and read
 * back by decode. Because STREAM_CODEC wraps these two methods, this record needs no further
 * serialization code.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.server.ServerRagdolls;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server. The local player reporting how hard they hit something; only
 * the speed is sent, the server acts on it as reported.
 */
public record WallImpactPacket(float speed) implements CustomPacketPayload {

    public static final Type<WallImpactPacket> TYPE = new Type<>(ReactionsNetwork.id("wall_impact"));

    public static final StreamCodec<FriendlyByteBuf, WallImpactPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), WallImpactPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(WallImpactPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.speed);
    }

    public static WallImpactPacket decode(FriendlyByteBuf buf) {
        return new WallImpactPacket(buf.readFloat());
    }

    public static void handle(WallImpactPacket msg, IPayloadContext context) {
        // Only a ServerPlayer sender can be handed to ServerRagdolls, so a context without one is
        // ignored.
        if (!(context.player() instanceof ServerPlayer sender)) return;
        // A NaN or infinite speed read from the buffer is dropped here, so onWallImpact receives
        // only finite values.
        if (!Float.isFinite(msg.speed)) return;
        ServerRagdolls.onWallImpact(sender, msg.speed);
    }
}
