// Stand-in for NeoForge's PistonEvent: Pre is posted as a piston starts to move, with the blocks it moves.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public abstract class PistonEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final Direction direction;
    private final PistonMoveType moveType;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        this.level = level;
        this.pos = pos;
        this.direction = direction;
        this.moveType = moveType;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Reads the block at call time, whereas NeoForge returns the state it stored when the event
     * was made.
     */
    public BlockState getState() {
        return level.getBlockState(pos);
    }

    /** The block in front of the piston, where its head goes. */
    public BlockPos getFaceOffsetPos() {
        return pos.relative(direction);
    }

    public PistonMoveType getPistonMoveType() {
        return moveType;
    }

    public PistonStructureResolver getStructureHelper() {
        return new PistonStructureResolver(level, pos, direction, moveType == PistonMoveType.EXTEND);
    }

    public enum PistonMoveType {
        EXTEND,
        RETRACT
    }

    /**
     * Not cancellable here, though NeoForge's Pre is, and cancelling it stops the piston.
     */
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
            super(level, pos, direction, moveType);
        }
    }
}
