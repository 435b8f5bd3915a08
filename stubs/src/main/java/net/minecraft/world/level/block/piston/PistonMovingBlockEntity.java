// Stand-in for the game's PistonMovingBlockEntity: a block on its way, with the move's progress from 0 to 1.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.entity.BlockEntity;

public class PistonMovingBlockEntity extends BlockEntity {
    private final boolean extending;
    private final boolean isSourcePiston;
    private float progress;

    public PistonMovingBlockEntity(boolean extending, boolean isSourcePiston) {
        this.extending = extending;
        this.isSourcePiston = isSourcePiston;
    }

    public float getProgress(float partialTick) {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isExtending() {
        return extending;
    }

    public boolean isSourcePiston() {
        return isSourcePiston;
    }
}
