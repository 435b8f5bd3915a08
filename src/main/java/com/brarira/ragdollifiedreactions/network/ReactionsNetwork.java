/*
 * Registers the mod's five custom payloads, each with its direction, codec and handler, and gives
 * helpers for building their ids and sending them. Sends from the server go through sendToPlayer,
 * which first checks that the receiving connection has the settings channel, so players without
 * these payloads are skipped rather than sent data they cannot read.
 */
package com.brarira.ragdollifiedreactions.network;

import com.brarira.ragdollifiedreactions.RagdollifiedReactions;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ReactionsNetwork {

    private static final String PROTOCOL_VERSION = "4";

    private ReactionsNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection go ahead when the other side lacks these payloads, which is
        // why the send helpers check the channel for each player.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION).optional();
        registrar.playToServer(RagdollRequestPacket.TYPE, RagdollRequestPacket.STREAM_CODEC, RagdollRequestPacket::handle);
        registrar.playToClient(ReactionStatePacket.TYPE, ReactionStatePacket.STREAM_CODEC, ReactionStatePacket::handle);
        registrar.playToClient(SettingsSyncPacket.TYPE, SettingsSyncPacket.STREAM_CODEC, SettingsSyncPacket::handle);
        registrar.playToServer(WallImpactPacket.TYPE, WallImpactPacket.STREAM_CODEC, WallImpactPacket::handle);
        registrar.playToClient(PistonContactPacket.TYPE, PistonContactPacket.STREAM_CODEC, PistonContactPacket::handle);
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(RagdollifiedReactions.MODID, path);
    }

    public static boolean hasMod(ServerPlayer player) {
        // The settings channel serves as the marker: a connection that negotiated it is taken to
        // have every payload registered here.
        return player.connection.hasChannel(SettingsSyncPacket.TYPE);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        if (hasMod(player)) PacketDistributor.sendToPlayer(player, packet);
    }

    public static void sendToTrackersAndSelf(ServerPlayer player, CustomPacketPayload packet) {
        // The player gets the packet first. The loop below passes false to getPlayers, which
        // returns every player tracking the chunk rather than only those at the edge of view
        // distance. It then skips the player so they receive the packet once.
        sendToPlayer(player, packet);
        // Every other player watching this player's chunk.
        for (ServerPlayer tracker : player.level().getChunkSource().chunkMap.getPlayers(player.chunkPosition(), false)) {
            if (tracker != player) sendToPlayer(tracker, packet);
        }
    }

    public static void sendToServer(CustomPacketPayload packet) {
        ClientPacketDistributor.sendToServer(packet);
    }
}
