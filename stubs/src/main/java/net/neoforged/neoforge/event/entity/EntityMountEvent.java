// Stand-in for NeoForge's EntityMountEvent, posted as an entity gets on or off another.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Extends plain Event, not EntityEvent as in NeoForge, so it has no getEntity(), and it has no
 * isMounting() either.
 */
public class EntityMountEvent extends Event implements ICancellableEvent {
    private final Entity mounting;
    private final Entity beingMounted;
    private final Level level;
    private final boolean isMounting;

    public EntityMountEvent(Entity mounting, Entity beingMounted, Level level, boolean isMounting) {
        this.mounting = mounting;
        this.beingMounted = beingMounted;
        this.level = level;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() {
        return mounting;
    }

    public Entity getEntityBeingMounted() {
        return beingMounted;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isDismounting() {
        return !isMounting;
    }
}
