/*
 * Immutable snapshot of the reaction options: fromConfig copies each value from the common config,
 * and encode and decode carry it through a byte buffer in one fixed order. Per trigger, enabled
 * and threshold answer with the matching switch and base threshold. Only IMPACT, LANDING and
 * KNOCKBACK have their own values; every other trigger is reported disabled and given a huge
 * threshold. The master reactionsEnabled flag gates enabled only; threshold never reads it.
 */
package com.brarira.ragdollifiedreactions;

import com.brarira.ragdollifiedreactions.config.ReactionsConfig;

import net.minecraft.network.FriendlyByteBuf;

public record ReactionSettings(
        boolean reactionsEnabled,
        boolean allowManual,
        boolean affectCreative,
        double sensitivity,
        int cooldownTicks,

        boolean impacts,
        double impactThreshold,
        boolean landings,
        double landingThreshold,
        boolean knockback,
        double knockbackThreshold,
        boolean shieldsBlockKnockback,

        boolean autoGetUp,
        int minRagdollTicks,
        int stillTicksToGetUp,

        boolean wallDamage,
        double wallDamageMinSpeed) {

    public static ReactionSettings fromConfig() {
        return new ReactionSettings(
                ReactionsConfig.ENABLED.get(),
                ReactionsConfig.ALLOW_MANUAL.get(),
                ReactionsConfig.AFFECT_CREATIVE.get(),
                ReactionsConfig.SENSITIVITY.get(),
                ReactionsConfig.COOLDOWN_TICKS.get(),
                ReactionsConfig.IMPACTS.get(),
                ReactionsConfig.IMPACT_THRESHOLD.get(),
                ReactionsConfig.LANDINGS.get(),
                ReactionsConfig.LANDING_THRESHOLD.get(),
                ReactionsConfig.KNOCKBACK.get(),
                ReactionsConfig.KNOCKBACK_THRESHOLD.get(),
                ReactionsConfig.SHIELDS_BLOCK_KNOCKBACK.get(),
                ReactionsConfig.AUTO_GET_UP.get(),
                ReactionsConfig.MIN_RAGDOLL_TICKS.get(),
                ReactionsConfig.STILL_TICKS_TO_GET_UP.get(),
                ReactionsConfig.WALL_DAMAGE.get(),
                ReactionsConfig.WALL_DAMAGE_MIN_SPEED.get());
    }

    /**
     * Returns false for every trigger, MANUAL included, whenever reactionsEnabled is off;
     * otherwise the trigger's own switch decides.
     */
    public boolean enabled(Trigger trigger) {
        if (!reactionsEnabled) return false;
        return switch (trigger) {
            case IMPACT -> impacts;
            case LANDING -> landings;
            case KNOCKBACK -> knockback;
            default -> false;
        };
    }

    /**
     * Higher sensitivity lowers every threshold, and the divisor is clamped to at least 0.1. For
     * example, impactThreshold 6.0 with sensitivity 2.0 gives 3.0, while sensitivity 0 or below
     * divides by 0.1 and gives 60.0.
     */
    public double threshold(Trigger trigger) {
        double base = switch (trigger) {
            case IMPACT -> impactThreshold;
            case LANDING -> landingThreshold;
            case KNOCKBACK -> knockbackThreshold;
            // With sensitivity below 1 this default divides by less than one and overflows to
            // positive infinity.
            default -> Double.MAX_VALUE;
        };
        return base / Math.max(0.1, sensitivity);
    }

    /**
     * The buffer carries no field names, so decode must read the same types in exactly this order;
     * moving or retyping one write misaligns every field after it. Ints go out as VarInts and
     * doubles as 8 bytes.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(reactionsEnabled);
        buf.writeBoolean(allowManual);
        buf.writeBoolean(affectCreative);
        buf.writeDouble(sensitivity);
        buf.writeVarInt(cooldownTicks);
        buf.writeBoolean(impacts);
        buf.writeDouble(impactThreshold);
        buf.writeBoolean(landings);
        buf.writeDouble(landingThreshold);
        buf.writeBoolean(knockback);
        buf.writeDouble(knockbackThreshold);
        buf.writeBoolean(shieldsBlockKnockback);
        buf.writeBoolean(autoGetUp);
        buf.writeVarInt(minRagdollTicks);
        buf.writeVarInt(stillTicksToGetUp);
        buf.writeBoolean(wallDamage);
        buf.writeDouble(wallDamageMinSpeed);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in record component
     * order, which matches the order encode writes.
     */
    public static ReactionSettings decode(FriendlyByteBuf buf) {
        return new ReactionSettings(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readDouble());
    }
}
