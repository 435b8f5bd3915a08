// Stand-in for the game's LocalPlayer: the player at this computer, moved by its own client.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, int id, UUID uuid) {
        super(level, id, uuid);
    }

    @Override
    public boolean canSimulateMovement() {
        return true;
    }
}
