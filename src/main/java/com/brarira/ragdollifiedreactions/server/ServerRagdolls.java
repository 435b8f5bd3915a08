/*
 * Keeps server-side state for players who are ragdolled, held in static UUID-keyed maps that all
 * event handlers share. Each start path, whether a manual request, an explosion, a piston or
 * another caller, passes through refusal() and then begin(). begin() starts the ragdoll through
 * RagdollifiedServerApi and tells clients with a ReactionStatePacket. end() undoes this, records
 * the end tick for cooldowns and sends the closing packet. Explosions are queued when they
 * detonate and handled in the next server tick. While a player is ragdolled, their interaction
 * events are cancelled.
 */
package com.brarira.ragdollifiedreactions.server;

import com.brarira.ragdollified.api.RagdollifiedServerApi;
import com.brarira.ragdollified.config.RagdollifiedConfig;
import com.brarira.ragdollifiedreactions.RagdollifiedReactions;
import com.brarira.ragdollifiedreactions.ReactionSettings;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.PistonContactPacket;
import com.brarira.ragdollifiedreactions.network.ReactionStatePacket;
import com.brarira.ragdollifiedreactions.network.ReactionsNetwork;
import com.brarira.ragdollifiedreactions.network.SettingsSyncPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The authoritative side of the mod.
 *
 * <p>Tracks which players are currently ragdolled, starts and ends their ragdolls, and turns
 * explosions and pistons into reactions. A ragdoll ends when the player asks to stand up,
 * when a reaction exceeds its maximum length, or on death, logout, dimension change or respawn.
 */
@EventBusSubscriber(modid = RagdollifiedReactions.MODID)
public final class ServerRagdolls {

    /**
     * Largest int, passed as the retention length to startPlayerRagdoll; this class ends ragdolls
     * itself through end().
     */
    private static final int RETENTION_TICKS = Integer.MAX_VALUE;
    /**
     * Cooldown for MANUAL requests only; every other trigger uses the configured COOLDOWN_TICKS in
     * refusal().
     */
    private static final int MANUAL_COOLDOWN_TICKS = 10;

    /**
     * Explosion launches get an upward component of at least this fraction of their horizontal
     * speed.
     */
    private static final double EXPLOSION_LIFT = 0.4;
    /**
     * Horizontal piston pushes add this fraction of the launch speed upward, e.g. a speed of 2
     * adds 0.7.
     */
    private static final double PISTON_LIFT = 0.35;

    /**
     * Grows each block box slightly so that a player merely touching the face is still found.
     */
    private static final double PISTON_CONTACT_MARGIN = 0.01;

    /**
     * Minimum ticks between two wall-damage hits for one player.
     */
    private static final int WALL_HIT_COOLDOWN_TICKS = 10;
    /**
     * Impact speeds above this are capped before damage is computed.
     */
    private static final double MAX_WALL_SPEED = 80.0;

    private ServerRagdolls() {
    }

    /**
     * The entity id and trigger are stored at start, so that end() and tracking packets use them
     * without re-reading the player; startTick is the server tick count.
     */
    private record Active(int entityId, Trigger trigger, int startTick) {
    }

    /**
     * A player is ragdolled exactly when their UUID is a key here.
     */
    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Server tick of each player's last end(), read by refusal() for cooldowns; removed on logout.
     */
    private static final Map<UUID, Integer> LAST_END = new ConcurrentHashMap<>();
    /**
     * Server tick of each player's last applied wall damage; removed on logout.
     */
    private static final Map<UUID, Integer> LAST_WALL_HIT = new ConcurrentHashMap<>();

    // Explosions are collected on detonation and turned into reactions on the next server
    // tick, once their hit-player results are available.
    private static final List<ServerExplosion> PENDING_EXPLOSIONS = new ArrayList<>();

    // ---------------------------------------------------------------------------------
    // Queries & control
    // ---------------------------------------------------------------------------------

    public static boolean isRagdolled(Player player) {
        // Always false for client-side players, so the cancel handlers below only act on the
        // server.
        return player != null && !player.level().isClientSide() && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Null when the player is not ragdolled.
     */
    static @Nullable Trigger trigger(Player player) {
        Active active = ACTIVE.get(player.getUUID());
        return active == null ? null : active.trigger;
    }

    /** Push the current settings to every connected player. */
    public static void syncSettings(MinecraftServer server) {
        // One packet, built from the current config, is sent to every player.
        SettingsSyncPacket packet = new SettingsSyncPacket(ReactionSettings.fromConfig());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ReactionsNetwork.sendToPlayer(player, packet);
        }
    }

    /**
     * Ask to start a reaction. Refusals are silent for automatic triggers but explain
     * themselves to a manual request.
     */
    public static void requestStart(ServerPlayer player, Trigger trigger, Vec3 velocity) {
        // A non-empty refusal is shown only for MANUAL; automatic triggers drop every refusal
        // silently.
        String refusal = refusal(player, trigger);
        if (refusal == null) {
            begin(player, trigger, velocity);
        } else if (trigger == Trigger.MANUAL && !refusal.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.ragdollifiedreactions." + refusal));
        }
    }

    /** Ask to stand up early. For reactions, honoured only once the minimum time has passed. */
    public static void requestStop(ServerPlayer player) {
        // With no active ragdoll, a stopped state is still sent, so a client that thinks it is
        // ragdolled is brought back in line.
        Active active = ACTIVE.get(player.getUUID());
        if (active == null) {
            ReactionsNetwork.sendToPlayer(player,
                    new ReactionStatePacket(player.getId(), false, Trigger.MANUAL, false));
            return;
        }
        // Triggers whose isReaction is false may stand up at any time.
        if (active.trigger.isReaction()
                && age(player, active) < ReactionsConfig.MIN_RAGDOLL_TICKS.get()) {
            player.sendOverlayMessage(Component.translatable("message.ragdollifiedreactions.too_early"));
            return;
        }
        end(player, false);
    }

    /** Wall damage for a ragdolled player hitting something at the given speed. */
    public static void onWallImpact(ServerPlayer player, float speed) {
        // Applies only while ragdolled, with wall damage enabled and a finite speed.
        if (!ACTIVE.containsKey(player.getUUID()) || !ReactionsConfig.WALL_DAMAGE.get() || !Float.isFinite(speed)) {
            return;
        }
        int now = now(player);
        Integer last = LAST_WALL_HIT.get(player.getUUID());
        // E.g. a hit at tick 105 after one at tick 100 is skipped, because 5 < 10.
        if (last != null && now - last < WALL_HIT_COOLDOWN_TICKS) {
            return;
        }
        // Worked example: speed 100 is capped to 80; with a minimum speed of 10 and 0.5 per speed,
        // damage is (80 − 10) × 0.5 = 35. Speeds below the minimum give negative values, which the
        // next check rejects.
        double impact = Math.min(speed, MAX_WALL_SPEED);
        double damage = (impact - ReactionsConfig.WALL_DAMAGE_MIN_SPEED.get())
                * ReactionsConfig.WALL_DAMAGE_PER_SPEED.get();
        if (damage < 0.5) {
            return;
        }
        // Only hits that deal damage start the cooldown, so small bumps do not delay a real one.
        LAST_WALL_HIT.put(player.getUUID(), now);
        player.hurtServer(player.level(), player.damageSources().flyIntoWall(), (float) damage);
    }

    // ---------------------------------------------------------------------------------
    // State machine
    // ---------------------------------------------------------------------------------

    /**
     * Server-side gate for a reaction; null means it may begin. An empty string is a silent
     * refusal, anything else is the suffix of the message key shown to a manual request.
     */
    static @Nullable String refusal(ServerPlayer player, Trigger trigger) {
        // Checked first: an already ragdolled player or one without the mod gets a silent refusal,
        // even for a manual request.
        if (ACTIVE.containsKey(player.getUUID()) || !ReactionsNetwork.hasMod(player)) {
            return "";
        }
        if (!player.isAlive() || player.isSpectator() || player.isSleeping()) {
            return "unavailable";
        }
        if (trigger == Trigger.MANUAL) {
            if (!ReactionsConfig.ALLOW_MANUAL.get()) {
                return "manual_disabled";
            }
        } else {
            if (!reactionEnabled(trigger)) {
                return "";
            }
            if (player.isCreative() && !ReactionsConfig.AFFECT_CREATIVE.get()) {
                return "";
            }
        }
        // Also requires player ragdolls to be enabled in the base mod's config.
        if (!RagdollifiedConfig.isRagdollEnabledFor("minecraft:player", true)) {
            return "player_ragdolls_disabled";
        }
        Integer lastEnd = LAST_END.get(player.getUUID());
        // E.g. a ragdoll ended at tick 1000 and a manual request at tick 1005 gives 5 < 10, so the
        // refusal is "cooldown".
        int cooldown = trigger == Trigger.MANUAL ? MANUAL_COOLDOWN_TICKS : ReactionsConfig.COOLDOWN_TICKS.get();
        if (lastEnd != null && now(player) - lastEnd < cooldown) {
            return "cooldown";
        }
        return null;
    }

    /** Whether reactions and the given trigger's own toggle are on. Cooldown is checked separately. */
    static boolean reactionEnabled(Trigger trigger) {
        // The global switch overrides every per-trigger toggle.
        if (!ReactionsConfig.ENABLED.get()) {
            return false;
        }
        return switch (trigger) {
            case IMPACT -> ReactionsConfig.IMPACTS.get();
            case LANDING -> ReactionsConfig.LANDINGS.get();
            case KNOCKBACK -> ReactionsConfig.KNOCKBACK.get();
            case EXPLOSION -> ReactionsConfig.EXPLOSIONS.get();
            case PISTON -> ReactionsConfig.PISTONS.get();
            case HEAVY_HIT -> ReactionsConfig.HEAVY_HITS.get();
            case LIGHTNING -> ReactionsConfig.LIGHTNING.get();
            case FALLING_BLOCK -> ReactionsConfig.FALLING_BLOCKS.get();
            case BUCKED -> ReactionsConfig.BUCKED_OFF.get();
            // Triggers not listed are never treated as enabled reactions.
            default -> false;
        };
    }

    static void begin(ServerPlayer player, Trigger trigger, Vec3 velocity) {
        begin(player, trigger, velocity, null);
    }

    private static void begin(ServerPlayer player, Trigger trigger, Vec3 velocity, @Nullable Vec3 blastCentre) {
        // The position is captured before dismounting, so the ragdoll starts where the player was
        // while riding.
        Vec3 origin = player.position();

        if (player.isPassenger()) {
            player.stopRiding();
        }
        releaseMovementModes(player);

        // The launch velocity is clamped and checked for finite values; blastCentre is null for
        // every start path except explosions.
        RagdollifiedServerApi.startPlayerRagdoll(player,
                origin,
                player.getVisualRotationYInDegrees(),
                player.getXRot(),
                clampLaunch(velocity),
                blastCentre,
                RETENTION_TICKS);

        // Reapplied every tick by onPlayerTick and cleared in end().
        player.setForcedPose(Pose.SWIMMING);

        // The ragdoll is recorded only after it has started; its start tick feeds the minimum and
        // maximum length checks through age().
        ACTIVE.put(player.getUUID(), new Active(player.getId(), trigger, now(player)));
        ReactionsNetwork.sendToTrackersAndSelf(player, new ReactionStatePacket(player.getId(), true, trigger, false));
        DownedTargeting.shakeOff(player);
    }

    private static void end(ServerPlayer player, boolean died) {
        // Removing first makes repeated calls, such as death followed by respawn, do nothing after
        // the first.
        Active active = ACTIVE.remove(player.getUUID());
        if (active == null) {
            return;
        }
        // When died is true, stopRagdoll is skipped and the flag is passed on to clients in the
        // packet.
        if (!died) {
            RagdollifiedServerApi.stopRagdoll(active.entityId);
        }
        player.setForcedPose(null);
        // Starts the cooldown that refusal() checks.
        LAST_END.put(player.getUUID(), now(player));
        ReactionsNetwork.sendToTrackersAndSelf(player,
                new ReactionStatePacket(active.entityId, false, active.trigger, died));
    }

    /** Stops elytra flight, creative flight and sprinting. */
    private static void releaseMovementModes(ServerPlayer player) {
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
        if (player.getAbilities().flying) {
            // Clearing the flag alone is not enough: onUpdateAbilities sends the change to the
            // client.
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        player.setSprinting(false);
    }

    private static Vec3 clampLaunch(Vec3 velocity) {
        // A null or non-finite vector launches with zero velocity.
        if (velocity == null || !Double.isFinite(velocity.x) || !Double.isFinite(velocity.y) || !Double.isFinite(velocity.z)) {
            return Vec3.ZERO;
        }
        double max = ReactionsConfig.MAX_LAUNCH_SPEED.get();
        double speed = velocity.length();
        // E.g. with a maximum of 3, a velocity of length 6 is scaled by 0.5; speed > 0 keeps the
        // division away from zero.
        return speed > max && speed > 0 ? velocity.scale(max / speed) : velocity;
    }

    private static int now(ServerPlayer player) {
        // Every tick stamp in this class uses the server's global tick count, so comparisons stay
        // valid across dimensions.
        return player.level().getServer().getTickCount();
    }

    private static int age(ServerPlayer player, Active active) {
        return now(player) - active.startTick;
    }

    // ---------------------------------------------------------------------------------
    // Disturbances
    // ---------------------------------------------------------------------------------

    /**
     * Keeps a ragdolled player dismounted and lying down. Ends the ragdoll when the player
     * becomes a spectator or a reaction exceeds the configured maximum length.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Active active = ACTIVE.get(player.getUUID());
        if (active == null) {
            return;
        }
        // The maximum length applies only to triggers for which isReaction is true; a spectator
        // always ends the ragdoll.
        if (player.isSpectator()
                || (active.trigger.isReaction() && age(player, active) >= ReactionsConfig.MAX_RAGDOLL_TICKS.get())) {
            end(player, false);
            return;
        }
        // Dismounting, movement modes and the pose are reapplied every tick in case anything else
        // restored them.
        if (player.isPassenger()) {
            player.stopRiding();
        }
        releaseMovementModes(player);
        player.setForcedPose(Pose.SWIMMING);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Passes died as true, so the ragdoll is not stopped through the API.
        if (event.getEntity() instanceof ServerPlayer player) {
            end(player, true);
        }
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Every joining player receives the current settings.
            ReactionsNetwork.sendToPlayer(player, new SettingsSyncPacket(ReactionSettings.fromConfig()));
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            end(player, false);
        }
        // Cooldown stamps are dropped for any logging-out entity, whatever its type.
        LAST_END.remove(event.getEntity().getUUID());
        LAST_WALL_HIT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            end(player, false);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            end(player, false);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)
                || !(event.getEntity() instanceof ServerPlayer tracker)) {
            return;
        }
        // A player who starts tracking someone already ragdolled is told so, because the start
        // packet went out before they were tracking.
        Active active = ACTIVE.get(target.getUUID());
        if (active != null) {
            ReactionsNetwork.sendToPlayer(tracker, new ReactionStatePacket(active.entityId, true, active.trigger, false));
        }
    }

    // ---------------------------------------------------------------------------------
    // Explosions
    // ---------------------------------------------------------------------------------

    /** The hit-player map is filled while the explosion resolves, after this event fires. */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        // Nothing is queued on the client or when explosion reactions are disabled.
        if (event.getLevel().isClientSide() || !ReactionsConfig.ENABLED.get() || !ReactionsConfig.EXPLOSIONS.get()) {
            return;
        }
        PENDING_EXPLOSIONS.add(event.getExplosion());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING_EXPLOSIONS.isEmpty()) {
            return;
        }
        // Copying before clearing means explosions queued while these are handled wait for the
        // next tick instead of changing the list during iteration.
        List<ServerExplosion> explosions = new ArrayList<>(PENDING_EXPLOSIONS);
        PENDING_EXPLOSIONS.clear();
        for (ServerExplosion explosion : explosions) {
            // Only ServerPlayer keys react; the map value is the knockback applied to that player.
            for (Map.Entry<Player, Vec3> hit : explosion.getHitPlayers().entrySet()) {
                if (hit.getKey() instanceof ServerPlayer player) {
                    reactToBlast(player, explosion, hit.getValue());
                }
            }
        }
    }

    private static void reactToBlast(ServerPlayer player, ServerExplosion explosion, Vec3 knockback) {
        // Higher sensitivity lowers the strength needed to react.
        double sensitivity = Math.max(0.1, ReactionsConfig.SENSITIVITY.get());
        // Knockback is multiplied by 20, a per-second scale. E.g. length 0.5 gives 10; a minimum
        // of 8 at sensitivity 2 needs 4, so the player reacts.
        if (knockback.length() * 20.0 < ReactionsConfig.EXPLOSION_MIN_STRENGTH.get() / sensitivity) {
            return;
        }
        // Only when shield blocking of explosions is enabled.
        if (ReactionsConfig.SHIELDS_BLOCK_EXPLOSIONS.get() && shieldFacesBlast(player, explosion.getDamageSource())) {
            return;
        }
        if (refusal(player, Trigger.EXPLOSION) != null) {
            return;
        }

        // E.g. knockback (0.5, 0, 0) at scale 1 gives (10, 0, 0); lift is 10 × 0.4 = 4, so the
        // launch becomes (10, 4, 0). A larger existing upward part is kept.
        Vec3 launch = knockback.scale(20.0 * ReactionsConfig.EXPLOSION_LAUNCH_SCALE.get());
        double lift = Math.hypot(launch.x, launch.z) * EXPLOSION_LIFT;
        if (launch.y < lift) {
            launch = new Vec3(launch.x, lift, launch.z);
        }
        // The blast centre is passed so that the ragdoll start can use it.
        begin(player, Trigger.EXPLOSION, launch, explosion.center());
    }

    private static boolean shieldFacesBlast(ServerPlayer player, DamageSource source) {
        ItemStack held = player.getItemBlockingWith();
        BlocksAttacks blocks = held == null ? null : held.get(DataComponents.BLOCKS_ATTACKS);
        // There is no shield effect without a blocking item that has the BLOCKS_ATTACKS component,
        // or when the damage type is in its bypass set.
        if (blocks == null || blocks.bypassedBy().map(types -> types.contains(source.typeHolder())).orElse(false)) {
            return false;
        }
        Vec3 from = source.getSourcePosition();
        // With no source position the angle stays at π, which is directly behind the view
        // direction.
        double angle = Math.PI;
        if (from != null) {
            Vec3 toward = from.subtract(player.position());
            Vec3 view = Vec3.directionFromRotation(0, player.getYHeadRot());
            // The angle is between the horizontal direction to the source and the head's yaw
            // direction; pitch is ignored.
            angle = Math.acos(new Vec3(toward.x, 0, toward.z).normalize().dot(view));
        }
        // A nominal damage of 1 is run through the component's block logic; any blocked amount
        // counts as facing the blast.
        return blocks.resolveBlockedDamage(source, 1.0F, angle) > 0.0F;
    }

    // ---------------------------------------------------------------------------------
    // Pistons
    // ---------------------------------------------------------------------------------

    /**
     * On extension, players in front of the piston head and in front of each pushed block
     * (other than slime blocks) are ragdolled and launched in the push direction.
     */
    @SubscribeEvent
    public static void onPistonMove(PistonEvent.Pre event) {
        // Only server levels and extensions are handled; retractions never launch anyone.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getPistonMoveType() != PistonEvent.PistonMoveType.EXTEND) {
            return;
        }
        if (!ReactionsConfig.ENABLED.get() || !ReactionsConfig.PISTONS.get()) {
            return;
        }
        PistonStructureResolver structure = event.getStructureHelper();
        // resolve() fills the push list; an unresolvable push means the piston will not move, so
        // no one is hit.
        if (structure == null || !structure.resolve()) {
            return;
        }

        Direction direction = event.getDirection();
        // Grabbing requires the config option and a sticky piston block state.
        boolean grab = ReactionsConfig.STICKY_PISTONS_GRAB.get() && event.getState().is(Blocks.STICKY_PISTON);

        // Players directly in front of the piston head; only these can be grabbed.
        Set<ServerPlayer> headHits = new LinkedHashSet<>(level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(event.getFaceOffsetPos()).inflate(PISTON_CONTACT_MARGIN)));

        // Players in front of each pushed block, in the push direction.
        Set<ServerPlayer> blockHits = new LinkedHashSet<>();
        for (BlockPos moving : structure.getToPush()) {
            // Slime blocks do not count as hits.
            if (level.getBlockState(moving).isSlimeBlock()) {
                continue;
            }
            blockHits.addAll(level.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(moving.relative(direction)).inflate(PISTON_CONTACT_MARGIN)));
        }
        // A player who is both in front of the head and in front of a block is handled once, as a
        // head hit, so they can still be grabbed.
        blockHits.removeAll(headHits);

        // Head hits are processed first, with grab allowed; block hits never grab.
        for (ServerPlayer player : headHits) {
            pistonHit(player, event.getPos(), direction, grab);
        }
        for (ServerPlayer player : blockHits) {
            pistonHit(player, event.getPos(), direction, false);
        }
    }

    private static void pistonHit(ServerPlayer player, BlockPos piston, Direction direction, boolean grab) {
        // Players who are already ragdolled are not launched again, but can still receive the grab
        // packet.
        if (!ACTIVE.containsKey(player.getUUID())) {
            if (refusal(player, Trigger.PISTON) != null) {
                return;
            }
            begin(player, Trigger.PISTON, pistonLaunch(direction));
        }
        if (grab) {
            // Sent only to the grabbed player, carrying the piston position and push direction.
            ReactionsNetwork.sendToPlayer(player, new PistonContactPacket(piston, direction));
        }
    }

    private static Vec3 pistonLaunch(Direction direction) {
        double speed = ReactionsConfig.PISTON_LAUNCH_SPEED.get();
        // E.g. at speed 2 facing east the launch is (2, 0.7, 0); pushing straight up gives (0, 2,
        // 0) with no added lift.
        Vec3 launch = direction.getUnitVec3().scale(speed);
        return direction.getAxis().isHorizontal() ? launch.add(0.0, speed * PISTON_LIFT, 0.0) : launch;
    }

    // ---------------------------------------------------------------------------------
    // Inputs a limp body cannot act on
    // ---------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfLimp(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfLimp(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfLimp(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        cancelIfLimp(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        cancelIfLimp(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onUseItem(LivingEntityUseItemEvent.Start event) {
        // Only players are checked; other living entities using items are untouched.
        if (event.getEntity() instanceof Player player) {
            cancelIfLimp(event, player);
        }
    }

    private static void cancelIfLimp(ICancellableEvent event, Player player) {
        // isRagdolled is false on the client, so only server-side events are cancelled.
        if (isRagdolled(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static and would outlive the server within the same process, so all state
        // is dropped when it stops.
        ACTIVE.clear();
        LAST_END.clear();
        LAST_WALL_HIT.clear();
        PENDING_EXPLOSIONS.clear();
    }
}
