// Stand-in for the game's PistonStructureResolver: the line of blocks in front of an extending head.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class PistonStructureResolver {
    /** The most blocks a piston moves. */
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction direction;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.direction = direction;
        this.extending = extending;
    }

    /** Collects the blocks the push moves; false when there are more than the piston can move. */
    public boolean resolve() {
        toPush.clear();
        if (!extending) {
            return true;
        }
        for (BlockPos pos = pistonPos.relative(direction); !level.getBlockState(pos).is(Blocks.AIR); pos = pos.relative(direction)) {
            if (toPush.size() == MAX_PUSH) {
                return false;
            }
            toPush.add(pos);
        }
        return true;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }
}
