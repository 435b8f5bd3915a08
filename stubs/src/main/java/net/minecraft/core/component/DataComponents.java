// Stand-in for the game's DataComponents: the item data kinds the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.BlocksAttacks;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>();
}
