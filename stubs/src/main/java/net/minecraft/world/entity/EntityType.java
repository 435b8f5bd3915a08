// Stand-in for the game's EntityType: a kind of entity, by its id.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public record EntityType(Identifier id) {

    public static Identifier getKey(EntityType type) {
        return type.id;
    }
}
