// Stand-in for the game's BlocksAttacks (a shield): blocks within 90 degrees unless bypassed.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public record BlocksAttacks(Optional<TagKey<DamageType>> bypassedBy) {

    private static final double BLOCKING_ANGLE = Math.toRadians(90.0);

    /** The part of the damage blocked, for an attack this many radians off the holder's facing. */
    public float resolveBlockedDamage(DamageSource source, float damage, double angle) {
        if (bypassedBy.map(types -> types.contains(source.typeHolder())).orElse(false)) {
            return 0.0F;
        }
        return angle <= BLOCKING_ANGLE ? damage : 0.0F;
    }
}
