/*
 * Sends a whole ReactionSettings object from server to client, and handle passes it to
 * ClientRagdolls.applySettings.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.ReactionSettings;
import com.brarira.ragdollifiedreactions.client.ClientRagdolls;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SettingsSyncPacket(ReactionSettings settings) implements CustomPacketPayload {

    public static final Type<SettingsSyncPacket> TYPE = new Type<>(ReactionsNetwork.id("settings"));

    /**
     * The wire format lives entirely in ReactionSettings.encode and decode, so those two must stay
     * in step; this record adds no fields of its own. Its TYPE is also the channel that
     * ReactionsNetwork.hasMod checks for.
     */
    public static final StreamCodec<FriendlyByteBuf, SettingsSyncPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.settings.encode(buf), buf -> new SettingsSyncPacket(ReactionSettings.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SettingsSyncPacket msg, IPayloadContext context) {
        ClientRagdolls.applySettings(msg.settings);
    }
}
