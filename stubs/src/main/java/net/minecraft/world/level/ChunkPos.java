// Stand-in for the game's ChunkPos: the 16 by 16 column a position lies in.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public record ChunkPos(int x, int z) {

    public static ChunkPos of(Vec3 pos) {
        return new ChunkPos((int) Math.floor(pos.x) >> 4, (int) Math.floor(pos.z) >> 4);
    }
}
