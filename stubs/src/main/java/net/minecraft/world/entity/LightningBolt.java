// Stand-in for the game's LightningBolt.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {

    public LightningBolt(Level level) {
        super(EntityTypes.LIGHTNING_BOLT, level);
    }
}
