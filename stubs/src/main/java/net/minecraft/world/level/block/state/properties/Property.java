// Stand-in for the game's block state Property: a named value a block state carries.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name) {
}
