/*
 * Tells clients that an entity has entered or left the limp state, with the trigger and whether it
 * is a fatal collapse, and hands those four values to ClientRagdolls.onState. encode writes the
 * entity id, the flag, the trigger ordinal and the died flag in that order, and decode reads them
 * back in the same order.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.client.ClientRagdolls;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to viewers. Whether a player is limp, what put them there, and whether
 * the lying down is a fatal collapse.
 */
public record ReactionStatePacket(int entityId, boolean ragdolled, Trigger trigger, boolean died) implements CustomPacketPayload {

    public static final Type<ReactionStatePacket> TYPE = new Type<>(ReactionsNetwork.id("state"));

    public static final StreamCodec<FriendlyByteBuf, ReactionStatePacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), ReactionStatePacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(ReactionStatePacket msg, FriendlyByteBuf buf) {
        // Written as a VarInt, so small entity ids take a single byte.
        buf.writeVarInt(msg.entityId);
        buf.writeBoolean(msg.ragdolled);
        // Trigger goes by ordinal here as in RagdollRequestPacket, so both ends need the same
        // Trigger constant order.
        buf.writeVarInt(msg.trigger.ordinal());
        buf.writeBoolean(msg.died);
    }

    public static ReactionStatePacket decode(FriendlyByteBuf buf) {
        return new ReactionStatePacket(buf.readVarInt(), buf.readBoolean(), Trigger.byOrdinal(buf.readVarInt()), buf.readBoolean());
    }

    public static void handle(ReactionStatePacket msg, IPayloadContext context) {
        ClientRagdolls.onState(msg.entityId, msg.ragdolled, msg.trigger, msg.died);
    }
}
