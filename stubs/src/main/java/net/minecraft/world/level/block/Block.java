// Stand-in for the game's Block: a named block type, solid or not, with its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final ResourceKey<Block> key;
    private final boolean hasCollision;
    private final BlockState defaultState;

    /**
     * Takes a path, a collision flag and property values; the game's Block takes block properties.
     */
    public Block(String path, boolean hasCollision, Map<Property<?>, Object> properties) {
        this.key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
        this.hasCollision = hasCollision;
        this.defaultState = new BlockState(this, properties);
    }

    public ResourceKey<Block> key() {
        return key;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
