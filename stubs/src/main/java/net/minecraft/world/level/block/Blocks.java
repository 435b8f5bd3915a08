// Stand-in for the game's Blocks: the blocks that runs place.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.piston.PistonBaseBlock;

public final class Blocks {
    private Blocks() {
    }

    /**
     * Plain instances, not registered as the game's Blocks registers each.
     */
    public static final Block AIR = new Block("air", false, Map.of());
    public static final Block STONE = new Block("stone", true, Map.of());
    public static final Block SLIME_BLOCK = new Block("slime_block", true, Map.of());
    public static final Block PISTON = new PistonBaseBlock("piston");
    public static final Block STICKY_PISTON = new PistonBaseBlock("sticky_piston");
}
