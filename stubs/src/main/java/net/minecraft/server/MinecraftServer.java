// Stand-in for the game's MinecraftServer: tick count, players, level, queued tasks and its tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel level = new ServerLevel(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return level;
    }

    /** Runs the task on the server's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One tick: queued tasks and payloads, then entity movement (players are moved by their clients),
     * each player's tick event, and the server's.
     */
    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        NetworkRegistry.deliver(true);
        for (Entity entity : new ArrayList<>(level.entities())) {
            if (!(entity instanceof ServerPlayer)) {
                entity.tick();
            }
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
