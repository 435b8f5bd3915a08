// Stand-in for the game's Mob: a target, set through NeoForge's target event, and a brain.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import org.jspecify.annotations.Nullable;

public class Mob extends LivingEntity {
    private @Nullable LivingEntity target;
    private final Brain<Mob> brain = new Brain<>();

    public Mob(EntityType type, Level level) {
        super(type, level);
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    /** A cancelled target change keeps the old target. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    public Brain<Mob> getBrain() {
        return brain;
    }
}
