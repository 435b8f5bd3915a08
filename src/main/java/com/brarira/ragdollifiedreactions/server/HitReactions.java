package com.brarira.ragdollifiedreactions.server;

import com.brarira.ragdollifiedreactions.RagdollifiedReactions;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Server-side hit reactions. Damage, lightning and dismount events only <b>note</b> a pending
 * reaction (plus the captured launch input); {@link #onServerTick} later applies it through
 * {@link ServerRagdolls#begin begin}. The first enabled reaction noted for a player wins.
 */
@EventBusSubscriber(modid = RagdollifiedReactions.MODID)
public final class HitReactions {

    /** Pending reaction and the launch inputs captured at the event (cause/source position). */
    private record Pending(Trigger trigger, @Nullable Entity cause, @Nullable Vec3 from) {}

    /** Notes waiting for the next {@link ServerTickEvent.Post}. */
    private static final Map<ServerPlayer, Pending> PENDING = new LinkedHashMap<>();

    private HitReactions() {}

    // ──────────────────────────── triggers: note pending → apply on tick ────────────────────────────

    /**
     * Damage to a player notes a falling-block or heavy-hit reaction. Hits that were blocked and did
     * no health damage are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a fully blocked hit is dropped; a partly blocked hit that still cost health goes
        // on.
        if (event.getBlockedDamage() > 0f && event.getHealthDamage() <= 0f) return;

        DamageSource source = event.getSource();
        // Falling-block damage is tested first, so it never also counts as a heavy hit.
        if (isFallingBlock(source)) {
            note(player, Trigger.FALLING_BLOCK, null, null);
        } else if (isHeavy(source, event.getHealthDamage())) {
            // Stash the damaging actor + its position so the launch can be directed away from them.
            note(player, Trigger.HEAVY_HIT, source.getEntity(), source.getSourcePosition());
        }
    }

    /** A lightning strike notes a reaction launched <b>away from the strike</b>. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLightning(EntityStruckByLightningEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The bolt is the cause and its position the launch origin.
        note(player, Trigger.LIGHTNING, event.getLightning(), event.getLightning().position());
    }

    /**
     * Being dismounted from an untamed horse-like mount without sneaking notes a bucking; whether it
     * really was one is checked in {@link #react}.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDismount(EntityMountEvent event) {
        if (!event.isDismounting()) {
            return;
        }
        if (!(event.getEntityMounting() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isShiftKeyDown()
                || !(event.getEntityBeingMounted() instanceof AbstractHorse horse)
                || horse.isTamed()) {
            return; // sneak-dismount is intentional, not a bucking
        }
        // Only a candidate; the mount's state is checked again on the next server tick.
        note(player, Trigger.BUCKED, horse, horse.position());
    }

    // ─────────────────────────── shared launch + common path ───────────────────────────

    /** Records a pending reaction if that trigger is enabled. */
    private static void note(ServerPlayer player, Trigger trigger, @Nullable Entity cause, @Nullable Vec3 from) {
        if (ServerRagdolls.reactionEnabled(trigger)) {
            // keep the first enabled reaction noted for this player
            PENDING.putIfAbsent(player, new Pending(trigger, cause, from));
        }
    }

    /** Falling anvil, stalactite or other falling block. */
    private static boolean isFallingBlock(DamageSource source) {
        return source.is(DamageTypes.FALLING_ANVIL)
                || source.is(DamageTypes.FALLING_STALACTITE)
                || source.is(DamageTypes.FALLING_BLOCK);
    }

    /**
     * A hit too powerful to stand through. Needs an attacking entity. A sonic boom always counts;
     * explosion, witch-resistant and fire damage never do. Otherwise it counts when:
     * <ul>
     *   <li>the attacker is a {@link ReactionsConfig#HEAVY_HITTERS configured} heavy hitter, or</li>
     *   <li>the hit reaches {@code HEAVY_HIT_MIN_DAMAGE ÷ sensitivity} (a bar of 0 disables this).</li>
     * </ul>
     */
    private static boolean isHeavy(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (attacker == null) {
            return false;
        }
        if (source.is(DamageTypes.SONIC_BOOM)) {
            return true;
        }
        if (!source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.WITCH_RESISTANT_TO)
                && !source.is(DamageTypeTags.IS_FIRE)) {
            // Entries must match the registry key string of the attacker's type, in namespace:path
            // form.
            if (ReactionsConfig.HEAVY_HITTERS.get()
                    .contains(EntityType.getKey(attacker.getType()).toString())) {
                return true;
            }
            double min = ReactionsConfig.HEAVY_HIT_MIN_DAMAGE.get();
            // Example: a bar of 10 at sensitivity 2 needs 5 damage. Sensitivity is floored at 0.1,
            // so zero or negative values need 100 rather than dividing by zero.
            return min > 0.0 && amount >= min / Math.max(0.1, ReactionsConfig.SENSITIVITY.get());
        }
        return false;
    }

    /** Applies pending notes at the end of the server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) {
            return;
        }
        // snapshot, then clear first, so anything noted while reacting waits for the next tick
        List<Map.Entry<ServerPlayer, Pending>> hits = new ArrayList<>(PENDING.entrySet());
        PENDING.clear();

        for (Map.Entry<ServerPlayer, Pending> entry : hits) {
            react(entry.getKey(), entry.getValue());
        }
    }

    /** Picks the launch for the pending reaction and applies it, unless refused. */
    private static void react(ServerPlayer player, Pending hit) {
        // This check also guarantees that cause is a horse for the bucking launch below.
        if (hit.trigger == Trigger.BUCKED && !wasBucked(hit.cause)) {
            return; // not an actual bucking
        }

        // Any refusal drops the note; it is not queued again.
        if (ServerRagdolls.refusal(player, hit.trigger) != null) {
            return;
        }

        Vec3 launch = switch (hit.trigger) {
            case HEAVY_HIT -> heavyLaunch(player, hit.from);
            case LIGHTNING -> away(player, hit.from, LIGHTNING_THROW).add(0, LIGHTNING_LIFT, 0);
            case FALLING_BLOCK -> new Vec3(0, -CRUSH_SPEED, 0);
            // The mount's facing, negated, throws the rider backward at 4 horizontally with 5
            // upward.
            case BUCKED -> Vec3.directionFromRotation(0f, hit.cause.getYRot())
                    .scale(-BUCK_THROW).add(0, BUCK_LIFT, 0);
            // Any other trigger starts the ragdoll with no launch.
            default -> Vec3.ZERO;
        };
        ServerRagdolls.begin(player, hit.trigger, launch);
    }

    /**
     * A dismount only counts as a bucking when the mount is alive, untamed, and either standing or
     * a llama / trader llama.
     */
    private static boolean wasBucked(@Nullable Entity cause) {
        if (!(cause instanceof AbstractHorse horse) || !horse.isAlive() || horse.isTamed()) {
            return false;
        }
        return horse.isStanding()
                || horse.getType() == EntityTypes.LLAMA
                || horse.getType() == EntityTypes.TRADER_LLAMA;
    }

    /**
     * Heavy-hit launch: carry the player's incoming <b>momentum</b> (horizontal part scaled by the
     * configured launch scale), push at least {@link #HEAVY_MIN_THROW} away from the damage source
     * when that momentum is too weak, and lift by at least a share of the horizontal speed.
     */
    private static Vec3 heavyLaunch(ServerPlayer player, @Nullable Vec3 from) {
        // Movement per tick times 20 ticks per second gives a per-second figure.
        Vec3 kb = player.getDeltaMovement().scale(20.0);
        double scale = ReactionsConfig.HEAVY_HIT_LAUNCH_SCALE.get();
        // Only the horizontal part is scaled; vertical momentum is carried as is.
        Vec3 launch = new Vec3(kb.x * scale, kb.y, kb.z * scale);

        // Example: a horizontal speed of 2 at scale 1.5 gives 3, under 6, so the player is pushed
        // 6 away from the source, keeping the vertical part.
        if (launch.horizontalDistance() < HEAVY_MIN_THROW) {
            launch = away(player, from, HEAVY_MIN_THROW).add(0, launch.y, 0);
        }
        // Example: a horizontal speed of 6 gives a floor of 2.4, so a lower or downward vertical
        // speed is raised to 2.4.
        double floor = launch.horizontalDistance() * HEAVY_LIFT;
        return launch.y < floor ? new Vec3(launch.x, floor, launch.z) : launch;
    }

    /**
     * Horizontal unit vector from {@code from} to the player, scaled to {@code speed}. Falls back to
     * behind the player's facing when the source is unknown or directly overhead (excludes Y).
     */
    private static Vec3 away(ServerPlayer player, @Nullable Vec3 from, double speed) {
        Vec3 away = from == null
                ? Vec3.ZERO
                : new Vec3(player.getX() - from.x, 0.0, player.getZ() - from.z);
        // This covers a null source as well as a source within 0.1 blocks horizontally, so
        // normalize never gets a zero vector.
        if (away.lengthSqr() < 1.0E-4) {
            // The player's facing, negated, points behind them.
            away = Vec3.directionFromRotation(0f, player.getYRot()).scale(-1);
        }
        return away.normalize().scale(speed);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map holds player objects, so it is emptied when the server stops and no notes carry
        // into a later server start.
        PENDING.clear();
    }

    // ─────────────────────────── tunables ───────────────────────────

    /** Minimum horizontal speed a heavy hit yields, even when the source carried no momentum. */
    private static final double HEAVY_MIN_THROW = 6d;
    /** Minimum upward speed on a heavy hit, as a share of the horizontal speed. */
    private static final double HEAVY_LIFT = 0.4;

    /** Horizontal speed thrown from a lightning bolt. */
    private static final double LIGHTNING_THROW = 3.0;
    /** Upward velocity on a lightning strike. */
    private static final double LIGHTNING_LIFT = 5.0;

    /** Downward slam velocity from a falling block. */
    private static final double CRUSH_SPEED = 4.0;

    /** Horizontal speed thrown when bucked from a mount. */
    private static final double BUCK_THROW = 4.0;
    /** Upward velocity when bucked. */
    private static final double BUCK_LIFT = 5.0;
}
