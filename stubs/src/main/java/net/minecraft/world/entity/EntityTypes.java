// Stand-in for the game's EntityTypes: the entity kinds that runs create.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityTypes {
    private EntityTypes() {
    }

    public static final EntityType PLAYER = type("player");
    public static final EntityType ZOMBIE = type("zombie");
    public static final EntityType IRON_GOLEM = type("iron_golem");
    public static final EntityType HORSE = type("horse");
    public static final EntityType LLAMA = type("llama");
    public static final EntityType TRADER_LLAMA = type("trader_llama");
    public static final EntityType LIGHTNING_BOLT = type("lightning_bolt");

    /**
     * Each kind carries only its id, without the game's factory or size data.
     */
    private static EntityType type(String path) {
        return new EntityType(Identifier.withDefaultNamespace(path));
    }
}
