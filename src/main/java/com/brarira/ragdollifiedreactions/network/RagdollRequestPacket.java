/*
 * Carries a client's request to go limp or to stand up, and on the server routes it to
 * ServerRagdolls.requestStart or requestStop for the sending player. limp and standUp build the
 * two kinds. encode and decode write and read the flag, the trigger and the velocity in one fixed
 * order that both of them must keep.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.server.ServerRagdolls;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server. Two meanings: when start is true the client asks to go limp,
 * and the trigger plus velocity describe why and how. A false start is a stand up
 * request; its trigger and velocity are fixed defaults.
 */
public record RagdollRequestPacket(boolean start, Trigger trigger, Vec3 velocity) implements CustomPacketPayload {

    public static final Type<RagdollRequestPacket> TYPE = new Type<>(ReactionsNetwork.id("request"));

    public static final StreamCodec<FriendlyByteBuf, RagdollRequestPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), RagdollRequestPacket::decode);

    public static RagdollRequestPacket limp(Trigger trigger, Vec3 velocity) {
        return new RagdollRequestPacket(true, trigger, velocity);
    }

    public static RagdollRequestPacket standUp() {
        return new RagdollRequestPacket(false, Trigger.MANUAL, Vec3.ZERO);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RagdollRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.start);
        // The trigger goes as its enum ordinal, so reordering Trigger's constants changes what a
        // given number means on the other side; decode turns it back with Trigger.byOrdinal.
        buf.writeVarInt(msg.trigger.ordinal());
        // Velocity is narrowed to float for the wire, so the server sees a slightly rounded
        // vector; for example, 0.1 arrives as about 0.10000000149.
        buf.writeFloat((float) msg.velocity.x);
        buf.writeFloat((float) msg.velocity.y);
        buf.writeFloat((float) msg.velocity.z);
    }

    public static RagdollRequestPacket decode(FriendlyByteBuf buf) {
        return new RagdollRequestPacket(buf.readBoolean(), Trigger.byOrdinal(buf.readVarInt()),
                new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat()));
    }

    public static void handle(RagdollRequestPacket msg, IPayloadContext context) {
        // Both server calls need a ServerPlayer, so a context without one is dropped.
        if (!(context.player() instanceof ServerPlayer sender)) return;
        if (msg.start) {
            // Floats read from the buffer can be NaN or infinite, and such a start request is
            // dropped before it reaches ServerRagdolls; the stop branch carries no velocity worth
            // checking.
            if (!Double.isFinite(msg.velocity.x) || !Double.isFinite(msg.velocity.y)
                    || !Double.isFinite(msg.velocity.z)) return;
            ServerRagdolls.requestStart(sender, msg.trigger, msg.velocity);
        } else {
            ServerRagdolls.requestStop(sender);
        }
    }
}
