// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection to their client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    private final boolean modded;
    private @Nullable LocalPlayer client;
    /** Payloads sent to a client that is not at this computer, oldest first. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(boolean modded) {
        this.modded = modded;
    }

    /** The player at this computer, when this connection is to it. */
    public @Nullable LocalPlayer client() {
        return client;
    }

    public void setClient(@Nullable LocalPlayer client) {
        this.client = client;
    }

    /** True for a registered payload when the client has the mod; a vanilla client has no channel. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return modded && NetworkRegistry.isRegistered(type);
    }

    public void send(CustomPacketPayload payload) {
        if (client != null) {
            NetworkRegistry.send(payload, client, false);
        } else {
            received.add(payload);
        }
    }
}
