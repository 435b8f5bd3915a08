package com.brarira.ragdollifiedreactions.client;

import com.brarira.ragdollifiedreactions.RagdollifiedReactions;
import com.brarira.ragdollifiedreactions.ReactionSettings;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.network.RagdollRequestPacket;
import com.brarira.ragdollifiedreactions.network.ReactionsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Watches the local player's movement each tick and asks the server to ragdoll them when a change in
 * velocity looks like an impact, a hard landing or knockback.
 */
@EventBusSubscriber(modid = RagdollifiedReactions.MODID, value = Dist.CLIENT)
public final class ReactionDetector {
    private ReactionDetector() {
    }

    /** Blocks that bounce the mover, which is not a reaction. */
    private static final TagKey<Block> BOUNCY = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath(RagdollifiedReactions.MODID, "bouncy"));

    /** Squared metres. Anything larger means the mover was teleported, which is not a shove. */
    private static final double TELEPORT_DISTANCE_SQ = 0.01;

    /** Ticks to wait after a request before sensing again. */
    private static final int REQUEST_HOLD_OFF_TICKS = 20;

    /**
     * Last tick's readings. A reaction is judged only when this tick continues from them.
     */
    private static @Nullable Entity lastMover;
    private static @Nullable Vec3 lastVelocity;
    private static @Nullable Vec3 lastEnd;
    private static boolean lastOnGround;
    private static int holdOff;

    private record Reaction(Trigger trigger, Vec3 velocity) {
    }

    /**
     * Leaves holdOff and lastOnGround alone. The next tick only records, since there is nothing to
     * compare yet.
     */
    public static void reset() {
        lastMover = null;
        lastVelocity = null;
        lastEnd = null;
    }

    /** Stands the detector down for a moment and forgets where everything was. */
    public static void holdOff(int ticks) {
        // Taking the larger keeps a shorter request from cutting a longer hold-off short.
        holdOff = Math.max(holdOff, ticks);
        reset();
    }

    /**
     * The velocity of whatever the player is riding, or of the player. A vehicle this client does not
     * simulate has its velocity taken from how far it moved this tick.
     */
    public static Vec3 moverVelocity(LocalPlayer player) {
        Entity mover = player.getRootVehicle();

        if (mover == player || mover.canSimulateMovement()) {
            return mover.getDeltaMovement();
        }

        return new Vec3(mover.getX() - mover.xo, mover.getY() - mover.yo, mover.getZ() - mover.zo);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Counted down before any early return, so it runs out even while reactions are off.
        if (holdOff > 0) {
            holdOff--;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        ReactionSettings settings = ClientRagdolls.settings();

        if (player == null || settings == null || !settings.reactionsEnabled() || !canReact(player, settings)) {
            reset();
            return;
        }

        Entity mover = player.getRootVehicle();
        Vec3 velocity = moverVelocity(player);

        // Where this tick's move started. If it is not where the last tick ended, the mover was teleported.
        Vec3 start = new Vec3(mover.xo, mover.yo, mover.zo);

        // 0.01 squared metres means a start within 0.1 blocks of the last end.
        boolean continuous = mover == lastMover
                && lastVelocity != null
                && lastEnd != null
                && start.distanceToSqr(lastEnd) < TELEPORT_DISTANCE_SQ;

        Vec3 previous = lastVelocity;
        boolean wasOnGround = lastOnGround;

        // Recorded even when nothing is judged, so the first tick after a hold-off or teleport has
        // a fresh baseline.
        lastMover = mover;
        lastVelocity = velocity;
        lastEnd = mover.position();
        lastOnGround = mover.onGround();

        if (!continuous || holdOff > 0) {
            return;
        }

        Reaction reaction = evaluate(player, mover, previous, velocity, wasOnGround, settings);

        if (reaction == null) {
            return;
        }

        // This also forgets the readings, so the velocity jump behind this request is not compared
        // again.
        holdOff(REQUEST_HOLD_OFF_TICKS);

        // Velocity is per tick; the request carries blocks per second.
        ReactionsNetwork.sendToServer(RagdollRequestPacket.limp(reaction.trigger(), reaction.velocity().scale(20.0)));
    }

    private static boolean canReact(LocalPlayer player, ReactionSettings settings) {
        return !ClientRagdolls.isLocalRagdolled()
                && player.isAlive()
                && !player.isSpectator()
                && !player.isSleeping()
                && (!player.isCreative() || settings.affectCreative())
                && !player.getAbilities().flying
                && !player.isAutoSpinAttack();
    }

    private static @Nullable Reaction evaluate(
            LocalPlayer player,
            Entity mover,
            Vec3 previous,
            Vec3 velocity,
            boolean wasOnGround,
            ReactionSettings settings) {
        // Gliding is left out of the knockback trigger.
        boolean gliding = player.isFallFlying();

        // A bounce off a bouncy block is not a shove.
        if (mover.onGround() && mover.getBlockStateOn().is(BOUNCY)) {
            return null;
        }

        Vec3 change = velocity.subtract(previous);

        // Speed lost along the previous direction of movement.
        double previousSpeed = previous.length();
        // Near standstill there is no heading, so braking becomes 0 and the whole change counts as
        // push.
        Vec3 heading = previousSpeed > 1.0E-4 ? previous.scale(1.0 / previousSpeed) : Vec3.ZERO;

        // Clamped so that speeding up brakes nothing and no more than the previous speed can be
        // lost. For example, previous (0.8, 0, 0) and now (-0.2, 0, 0) give change (-1, 0, 0),
        // braking 0.8 and push (-0.2, 0, 0).
        double braking = Mth.clamp(-change.dot(heading), 0.0, previousSpeed);

        // The same change with the braking taken off, so stopping does not read as a shove.
        Vec3 push = change.add(heading.scale(braking));

        // Braking counts only with a collision this tick.
        if ((mover.horizontalCollision || mover.verticalCollision) && braking > 0.0) {
            // A mostly downward hit on the floor counts as a landing.
            boolean landing = mover.verticalCollisionBelow
                    && previous.y < 0.0
                    && -previous.y >= horizontal(previous);

            // Only one of the two is tested. If it is off or too weak, knockback is checked next.
            Trigger trigger = landing ? Trigger.LANDING : Trigger.IMPACT;

            // Per tick times 20 is blocks per second, so a threshold of 16 needs at least 0.8 lost
            // in one tick.
            if (settings.enabled(trigger) && braking * 20.0 >= settings.threshold(trigger)) {
                // Sends the velocity from before the hit; knockback sends the new one.
                return new Reaction(trigger, previous);
            }
        }

        if (!settings.enabled(Trigger.KNOCKBACK) || gliding) {
            return null;
        }

        if (settings.shieldsBlockKnockback() && player.isBlocking()) {
            return null;
        }

        // A mostly upward push from the ground is a jump, not a shove.
        if (wasOnGround && push.y > 0.0 && horizontal(push) < push.y * 0.25) {
            return null;
        }

        // A threshold of 18 needs a push of at least 0.9 per tick.
        return push.length() * 20.0 >= settings.threshold(Trigger.KNOCKBACK)
                ? new Reaction(Trigger.KNOCKBACK, velocity)
                : null;
    }

    private static double horizontal(Vec3 vector) {
        return Math.sqrt(vector.x * vector.x + vector.z * vector.z);
    }
}
