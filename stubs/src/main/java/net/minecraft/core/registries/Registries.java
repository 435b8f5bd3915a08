// Stand-in for the game's Registries: the keys of the registries the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.block.Block;

/**
 * Holds only block and damage type keys; the game's holds many.
 */
public final class Registries {
    private Registries() {
    }

    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    public static final ResourceKey<Registry<Block>> BLOCK = new ResourceKey<>(ROOT, Identifier.withDefaultNamespace("block"));
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            new ResourceKey<>(ROOT, Identifier.withDefaultNamespace("damage_type"));
}
