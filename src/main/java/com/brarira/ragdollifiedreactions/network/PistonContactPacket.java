/*
 * Carries a piston's block position and facing from server to client, where handle passes both to
 * PistonGrip.offer. encode writes the position first and the direction second, and decode reads
 * them back in that same order, so the two methods must change together.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.client.PistonGrip;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PistonContactPacket(BlockPos piston, Direction direction) implements CustomPacketPayload {

    public static final Type<PistonContactPacket> TYPE = new Type<>(ReactionsNetwork.id("piston_contact"));

    public static final StreamCodec<FriendlyByteBuf, PistonContactPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), PistonContactPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(PistonContactPacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.piston);
        // The direction travels as its 3D data value, an index from 0 to 5, and decode maps it
        // back through Direction.BY_ID.
        buf.writeById(Direction::get3DDataValue, msg.direction);
    }

    public static PistonContactPacket decode(FriendlyByteBuf buf) {
        return new PistonContactPacket(buf.readBlockPos(), buf.readById(Direction.BY_ID));
    }

    public static void handle(PistonContactPacket msg, IPayloadContext context) {
        PistonGrip.offer(msg.piston, msg.direction);
    }
}
