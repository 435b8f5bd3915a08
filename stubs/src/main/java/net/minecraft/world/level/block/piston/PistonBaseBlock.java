// Stand-in for the game's PistonBaseBlock: a piston's base, with its facing and whether it is extended.
package net.minecraft.world.level.block.piston;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");
    public static final Property<Boolean> EXTENDED = new Property<>("extended");

    public PistonBaseBlock(String path) {
        super(path, true, Map.of(FACING, Direction.NORTH, EXTENDED, false));
    }
}
