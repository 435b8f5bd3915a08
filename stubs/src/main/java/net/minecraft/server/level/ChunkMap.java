// Stand-in for the game's ChunkMap: which of the level's players see a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** Chunks a player sees in every direction. */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The level's players within view distance of the chunk; onlyOnEdge asks for those on its rim alone. */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : level.entities()) {
            if (entity instanceof ServerPlayer player) {
                ChunkPos at = player.chunkPosition();
                int distance = Math.max(Math.abs(at.x() - chunk.x()), Math.abs(at.z() - chunk.z()));
                if (onlyOnEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                    players.add(player);
                }
            }
        }
        return players;
    }
}
