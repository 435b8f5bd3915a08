// Stand-in for the game's ClientLevel: the client's view of the server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel(Level server) {
        super(server);
    }
}
