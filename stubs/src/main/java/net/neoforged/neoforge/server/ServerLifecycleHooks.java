// Stand-in for NeoForge's ServerLifecycleHooks: the running server, or null.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    private static @Nullable MinecraftServer currentServer;

    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Callers set the server here, whereas NeoForge records it itself as a server starts.
     */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
