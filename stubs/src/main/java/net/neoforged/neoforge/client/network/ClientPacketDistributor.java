// Stand-in for NeoForge's ClientPacketDistributor: sends a payload from this client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Goes to this client's player on the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.send(payload, ServerLifecycleHooks.getCurrentServer().getPlayerList()
                .getPlayer(Minecraft.getInstance().player.getUUID()), true);
    }
}
