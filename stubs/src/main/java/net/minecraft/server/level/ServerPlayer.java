// Stand-in for the game's ServerPlayer: the server's player, with its connection to its client.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, ServerGamePacketListenerImpl connection) {
        super(level);
        this.connection = connection;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /** Shown on the player's client when it is at this computer; else kept here. */
    @Override
    public void sendOverlayMessage(Component message) {
        if (connection.client() != null) {
            connection.client().sendOverlayMessage(message);
        } else {
            super.sendOverlayMessage(message);
        }
    }
}
