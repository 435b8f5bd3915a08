package com.brarira.ragdollifiedreactions.server;

import com.brarira.ragdollifiedreactions.RagdollifiedReactions;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps mobs off a player in a reaction ragdoll (or in a manual ragdoll, when configured).
 *
 * <p>New target changes onto such a player are cancelled, and every few ticks nearby mobs that
 * already hold the player as their target or brain attack target have it cleared.
 */
@EventBusSubscriber(modid = RagdollifiedReactions.MODID)
public final class DownedTargeting {

    /** Sweep reach around the player. */
    private static final double SWEEP_RADIUS = 64.0;
    /** Ticks between sweeps. */
    private static final int SWEEP_INTERVAL_TICKS = 5;

    private DownedTargeting() { }

    /**
     * True on the server for a player in a reaction ragdoll, or in any ragdoll when manual ones are
     * ignored too, while the guard is enabled.
     */
    static boolean ignored(Player player) {
        // Client-side copies of players never count, and the config switch is read first so a
        // disabled guard never looks up ragdoll state.
        if (player.level().isClientSide() || !ReactionsConfig.MOBS_IGNORE_DOWNED.get()) {
            return false;
        }
        Trigger trigger = ServerRagdolls.trigger(player);
        return trigger != null && (trigger.isReaction() || ReactionsConfig.MOBS_IGNORE_MANUAL.get());
    }

    /** Cancels any retarget onto such a player. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only players are guarded; cancelling leaves the mob's previous target in place.
        if (event.getNewAboutToBeSetTarget() instanceof Player player && ignored(player)) {
            event.setCanceled(true);
        }
    }

    /** Every few ticks, clears mobs that target the ragdolled player. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Each player sweeps on its own tick count, so a sweep runs on ticks 0, 5, 10 and so on of
        // that player's life.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % SWEEP_INTERVAL_TICKS == 0) {
            shakeOff(player);
        }
    }

    /**
     * Removes this player from nearby mobs' current target and from their brain attack-target memory.
     */
    static void shakeOff(ServerPlayer player) {
        if (!ignored(player)) {
            return;
        }
        // Inflating by 64 on every side makes a box about 129 blocks across, plus the player's own
        // size.
        AABB area = player.getBoundingBox().inflate(SWEEP_RADIUS);
        // The filter admits mobs holding the player by either route; each route is then checked
        // again so only the matching one is cleared.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, area,
                hunter -> hunter.getTarget() == player || brainTarget(hunter) == player)) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
            }
            if (brainTarget(mob) == player) {
                mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        }
    }

    /** The mob's brain attack target, or {@code null}. */
    private static @Nullable LivingEntity brainTarget(Mob mob) {
        Brain<?> brain = mob.getBrain();
        // Checked first so a brain without a stored attack target yields null without calling
        // getMemory.
        return brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                ? brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null)
                : null;
    }
}
