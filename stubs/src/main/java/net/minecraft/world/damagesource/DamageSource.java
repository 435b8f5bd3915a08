// Stand-in for the game's DamageSource: a damage type, the attacker and where the damage came from.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    /**
     * This one entity is both the direct and the causing entity, which the game keeps apart.
     */
    private final @Nullable Entity attacker;
    private final @Nullable Vec3 sourcePosition;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity attacker, @Nullable Vec3 sourcePosition) {
        this.type = type;
        this.attacker = attacker;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity attacker) {
        this(type, attacker, null);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return tag.contains(type);
    }

    public ResourceKey<DamageType> typeHolder() {
        return type;
    }

    public @Nullable Entity getEntity() {
        return attacker;
    }

    /** The given position, else the attacker's. */
    public @Nullable Vec3 getSourcePosition() {
        return sourcePosition != null ? sourcePosition : attacker != null ? attacker.position() : null;
    }
}
