// Stand-in for the game's Minecraft client: its level, its player and its options.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public final Options options = new Options();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
