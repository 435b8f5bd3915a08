/*
 * Client-side tracking of ragdolled players, driven by onState calls. Each ragdolled id is kept in
 * RAGDOLLED; its body is made persistent and its entity is hidden and held in the swimming pose on
 * every tick. When the ragdoll ends, the body is released, or after a death it is kept while the
 * entity stays hidden through DEATH_HIDDEN. For the local player, beginLocal takes over input and
 * camera, the tick handlers pull the entity along with the body, measure stillness, report wall
 * hits and ask to stand up, and endLocal undoes all of it.
 */
package com.brarira.ragdollifiedreactions.client;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.CameraOptions;
import com.brarira.ragdollified.api.RagdollCollision;
import com.brarira.ragdollified.api.RagdollCollisionListener;
import com.brarira.ragdollified.api.RagdollHandle;
import com.brarira.ragdollified.api.RagdollState;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.RagdollifiedReactions;
import com.brarira.ragdollifiedreactions.ReactionSettings;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsClientConfig;
import com.brarira.ragdollifiedreactions.network.RagdollRequestPacket;
import com.brarira.ragdollifiedreactions.network.ReactionsNetwork;
import com.brarira.ragdollifiedreactions.network.WallImpactPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = RagdollifiedReactions.MODID, value = Dist.CLIENT)
public final class ClientRagdolls {

    private ClientRagdolls() {
    }

    /**
     * followBody aims the entity's position at this distance below the torso.
     */
    private static final double FEET_BELOW_TORSO = 0.3;

    /**
     * Caps the length of the movement vector followBody sets each tick, so a large gap is closed
     * over several ticks.
     */
    private static final double MAX_FOLLOW_STEP = 3.0;

    /**
     * A torso that moves less than this between two ticks counts as still.
     */
    private static final double STILL_DISTANCE = 0.03;

    /**
     * Checked with ==, so the no-body notice and stand-up request fire once per unbroken run of
     * missing ticks.
     */
    private static final int NO_BODY_TIMEOUT_TICKS = 40;

    /**
     * Spacing in localAge ticks between non-immediate stand-up requests.
     */
    private static final int STOP_RESEND_TICKS = 20;

    /**
     * Ticks the toggle key must wait after sending a start request before it can send another.
     */
    private static final int START_RESEND_TICKS = 10;

    /**
     * A death-hidden entity is shown again after this many ticks only if the player is alive by
     * then.
     */
    private static final int DEATH_HIDE_MAX_TICKS = 100;

    private static final double WALL_NORMAL_MAX_Y = 0.5;

    private static final int WALL_REPORT_COOLDOWN_TICKS = 10;

    private static final int IMPACT_WALL_GRACE_TICKS = 5;

    // A dead player's entity stays hidden while its ragdoll lingers.
    private record DeathHide(Entity entity, int ticks) {
    }

    /**
     * Volatile so a write from any thread is seen by the tick handlers, which copy it into a local
     * before use. Null means no settings are held, and the toggle key then shows the not-installed
     * message.
     */
    private static volatile ReactionSettings settings;

    public static ReactionSettings settings() {
        return settings;
    }

    public static void applySettings(ReactionSettings value) {
        settings = value;
    }

    // Empty input swapped in so the player cannot move while ragdolled.
    private static final class LimpInput extends ClientInput {
    }

    /**
     * Maps entity id to trigger for each player reported ragdolled. Entries leave on a stop, when
     * the id no longer resolves to a Player, or on reset.
     */
    private static final Map<Integer, Trigger> RAGDOLLED = new HashMap<>();

    private static final Map<Integer, DeathHide> DEATH_HIDDEN = new HashMap<>();

    /**
     * -1 means the local player is not ragdolled; every local-only handler tests this.
     */
    private static int localId = -1;
    /**
     * The player instance seen at begin; a different mc.player later ends the local state in
     * tickLocal.
     */
    private static LocalPlayer localPlayer;

    /**
     * The player's real input, put back by endLocal only while a LimpInput is still installed.
     */
    private static ClientInput heldInput;
    private static Trigger localTrigger = Trigger.MANUAL;
    private static int localAge;
    private static int stillTicks;
    private static int missingBodyTicks;
    private static int lastStopRequestAge;
    private static Vec3 lastTorso;
    private static boolean cameraAttached;
    private static CameraType restoreCamera;
    /**
     * beginLocal sets this true, so a sneak key already held when the ragdoll starts is not taken
     * as a fresh press.
     */
    private static boolean sneakWasDown;
    private static int startRequestCooldown;

    public static boolean isLocalRagdolled() {
        return localId != -1;
    }

    public static void onState(int entityId, boolean ragdolled, Trigger trigger, boolean died) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(entityId);
        boolean local = mc.player != null && mc.player.getId() == entityId;

        // The start path clears any death hide for the id. If the body does not exist yet,
        // claimBody does nothing, and tickRagdolledPlayers retries it every tick.
        if (ragdolled) {
            RAGDOLLED.put(entityId, trigger);
            DEATH_HIDDEN.remove(entityId);
            claimBody(entityId);
            if (entity instanceof Player player) player.setForcedPose(Pose.SWIMMING);
            if (local) beginLocal(mc, entityId, trigger);
            return;
        }

        // Local state is ended before the RAGDOLLED check, so it is undone even for an id that was
        // never recorded; unrecorded ids then skip the release.
        if (local && isLocalRagdolled()) endLocal(mc);
        if (RAGDOLLED.remove(entityId) == null) return;

        releaseBody(entityId, died, entity);
        if (entity instanceof Player player) player.setForcedPose(null);
    }

    private static void claimBody(int entityId) {
        RagdollifiedApi.getHandle(entityId).ifPresent(handle -> {
            // The flag stays set while ragdolled; releaseBody clears it.
            if (!handle.isPersistent()) handle.setPersistent(true);
        });
    }

    private static void releaseBody(int entityId, boolean died, Entity entity) {
        // The camera is detached before the body is dropped or handed to the death lifetime.
        RagdollifiedApi.detachCamera(entityId);

        Optional<RagdollHandle> handle = RagdollifiedApi.getHandle(entityId);
        handle.ifPresent(h -> h.setPersistent(false));

        // A death with a body keeps the body, restarts its death lifetime and leaves the entity
        // hidden, counting from tick 0. A death without a body falls through and unhides the
        // entity like a normal stop.
        if (died && handle.isPresent()) {
            handle.get().restartDeathLifetime();
            DEATH_HIDDEN.put(entityId, new DeathHide(entity, 0));
            return;
        }

        RagdollifiedApi.setEntityHidden(entityId, false);
        if (handle.isPresent()) RagdollifiedApi.remove(entityId);
    }

    private static void beginLocal(Minecraft mc, int entityId, Trigger trigger) {
        localId = entityId;
        localPlayer = mc.player;
        localTrigger = trigger;
        localAge = 0;
        stillTicks = 0;
        missingBodyTicks = 0;
        // Presetting this to -20 lets the first throttled stand-up request pass at age 0.
        lastStopRequestAge = -STOP_RESEND_TICKS;
        lastTorso = null;
        cameraAttached = false;
        pendingWallImpact = 0.0;
        wallReportCooldown = 0;
        sneakWasDown = true;

        localPlayer.setSprinting(false);
        // The instanceof check stops a second beginLocal without endLocal from saving the
        // LimpInput as heldInput, which would lose the real input.
        if (!(localPlayer.input instanceof LimpInput)) {
            heldInput = localPlayer.input;
            localPlayer.input = new LimpInput();
        }

        // Third-person mode switches the view only if it is currently first person; restoreCamera
        // remembers the old type for endLocal.
        if (ReactionsClientConfig.CAMERA_MODE.get() == ReactionsClientConfig.CameraMode.THIRD_PERSON
                && mc.options.getCameraType().isFirstPerson()) {
            restoreCamera = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        ReactionSettings current = settings;
        // The wall listener is added once, and only when the current settings enable wall damage.
        if (current != null && current.wallDamage() && !wallListening) {
            RagdollifiedApi.addCollisionListener(WALL_LISTENER, current.wallDamageMinSpeed());
            wallListening = true;
        }

        if (ReactionsClientConfig.SHOW_HINT.get()) {
            localPlayer.sendOverlayMessage(getUpHint(mc));
        }

        ReactionDetector.reset();
    }

    private static Component getUpHint(Minecraft mc) {
        Component toggle = Keybinds.TOGGLE_RAGDOLL.getTranslatedKeyMessage();
        return ReactionsClientConfig.SNEAK_TO_GET_UP.get()
                ? Component.translatable("message.ragdollifiedreactions.get_up_or_sneak",
                toggle, mc.options.keyShift.getTranslatedKeyMessage())
                : Component.translatable("message.ragdollifiedreactions.get_up", toggle);
    }

    private static void endLocal(Minecraft mc) {
        PistonGrip.clear();

        if (cameraAttached) RagdollifiedApi.detachCamera(localId);
        cameraAttached = false;

        if (wallListening) {
            RagdollifiedApi.removeCollisionListener(WALL_LISTENER);
            wallListening = false;
        }
        pendingWallImpact = 0.0;

        // Input is restored only if the limp input is still in place.
        if (localPlayer != null && heldInput != null && localPlayer.input instanceof LimpInput) {
            localPlayer.input = heldInput;
        }
        heldInput = null;
        localId = -1;
        localPlayer = null;

        if (restoreCamera != null) {
            mc.options.setCameraType(restoreCamera);
            restoreCamera = null;
        }

        ReactionSettings current = settings;
        // Uses 40 ticks when no settings are held.
        ReactionDetector.holdOff(current != null ? current.cooldownTicks() : 40);
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // Runs in the pre phase, so the movement is set before the rest of the client tick.
        followBody(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        handleToggleKey(mc);
        tickRagdolledPlayers(mc);
        tickDeathHidden(mc);
        tickLocal(mc);
    }

    // Pulls the local player entity toward the ragdoll torso, capped per tick.
    private static void followBody(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (localId == -1 || player == null || player != localPlayer || player.isDeadOrDying()) return;

        Optional<RagdollState> state = RagdollifiedApi.getState(localId);
        if (state.isEmpty()) return;

        Vec3 torso = state.get().torsoPosition();
        // Example: with a torso at y 65.0 the target is y 64.7; if that target is 5 blocks away,
        // the step has length 5 and is scaled by 3/5 down to length 3.
        Vec3 step = new Vec3(torso.x, torso.y - FEET_BELOW_TORSO, torso.z).subtract(player.position());
        double length = step.length();
        if (length > MAX_FOLLOW_STEP) step = step.scale(MAX_FOLLOW_STEP / length);
        player.setDeltaMovement(step);
    }

    private static void handleToggleKey(Minecraft mc) {
        // Drains every queued press of the key this tick.
        while (Keybinds.TOGGLE_RAGDOLL.consumeClick()) {
            LocalPlayer player = mc.player;
            if (player == null) continue;

            if (settings == null) {
                player.sendOverlayMessage(Component.translatable("message.ragdollifiedreactions.not_installed"));
                continue;
            }

            // When ragdolled, the key asks to stand up at once; otherwise it sends a start request
            // at most once per START_RESEND_TICKS.
            if (isLocalRagdolled()) {
                requestStandUp(true);
            } else if (startRequestCooldown == 0) {
                startRequestCooldown = START_RESEND_TICKS;
                Vec3 velocity = ReactionDetector.moverVelocity(player).scale(20.0);
                ReactionsNetwork.sendToServer(RagdollRequestPacket.limp(Trigger.MANUAL, velocity));
            }
        }
    }

    private static void tickRagdolledPlayers(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null || RAGDOLLED.isEmpty()) return;

        Iterator<Map.Entry<Integer, Trigger>> it = RAGDOLLED.entrySet().iterator();
        while (it.hasNext()) {
            int id = it.next().getKey();
            // A missing or non-player entity is dropped through the iterator and its body released
            // as a normal stop; local state ends as well if it was the local id.
            if (!(level.getEntity(id) instanceof Player player)) {
                it.remove();

                releaseBody(id, false, null);
                if (id == localId) endLocal(mc);
                continue;
            }
            // Claiming and hiding repeat every tick because the body may appear after the state
            // message.
            claimBody(id);
            if (RagdollifiedApi.hasRagdoll(id) && !RagdollifiedApi.isEntityHidden(id)) {
                RagdollifiedApi.setEntityHidden(id, true);
            }

            player.setForcedPose(Pose.SWIMMING);
        }
    }

    private static void tickDeathHidden(Minecraft mc) {
        if (DEATH_HIDDEN.isEmpty() || mc.level == null) return;

        Iterator<Map.Entry<Integer, DeathHide>> it = DEATH_HIDDEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, DeathHide> entry = it.next();
            DeathHide hide = entry.getValue();
            Entity current = mc.level.getEntity(entry.getKey());

            int ticks = hide.ticks + 1;
            // Replaced means the id now resolves to nothing or to a different Entity object. A
            // player that stays dead as the same object remains hidden until replaced, even past
            // the cap.
            boolean replaced = current == null || current != hide.entity;
            boolean survived = ticks >= DEATH_HIDE_MAX_TICKS
                    && current instanceof Player player && !player.isDeadOrDying();

            if (replaced || survived) {
                RagdollifiedApi.setEntityHidden(entry.getKey(), false);
                it.remove();
            } else {
                // DeathHide is an immutable record, so the count is advanced by storing a new
                // instance.
                entry.setValue(new DeathHide(hide.entity, ticks));
            }
        }
    }

    private static void tickLocal(Minecraft mc) {
        // Counts down before the local check, so the cooldown also runs out while the player is
        // not ragdolled.
        if (startRequestCooldown > 0) startRequestCooldown--;
        if (localId == -1) return;

        LocalPlayer player = mc.player;
        if (player == null || player != localPlayer) {
            endLocal(mc);
            return;
        }

        localAge++;
        player.setSprinting(false);

        // The counter resets to 0 whenever a handle exists.
        missingBodyTicks = RagdollifiedApi.getHandle(localId).isPresent() ? 0 : missingBodyTicks + 1;
        if (missingBodyTicks == NO_BODY_TIMEOUT_TICKS) {
            player.sendOverlayMessage(Component.translatable("message.ragdollifiedreactions.no_body"));
            requestStandUp(true);
        }

        updateCamera(mc, RagdollifiedApi.hasRagdoll(localId));
        trackStillness();
        PistonGrip.tick(player.level(), localId);
        reportWallImpact();

        ReactionSettings current = settings;
        // Auto stand-up applies only to reaction triggers. For example, with minRagdollTicks 40
        // and stillTicksToGetUp 20, the body must be at least 40 ticks old and still for 20 ticks
        // in a row; the throttled request then repeats at most every 20 ticks.
        if (current != null && localTrigger.isReaction() && current.autoGetUp()
                && localAge >= current.minRagdollTicks() && stillTicks >= current.stillTicksToGetUp()) {
            requestStandUp(false);
        }
    }

    private static void updateCamera(Minecraft mc, boolean hasBody) {
        boolean wanted = hasBody
                && ReactionsClientConfig.CAMERA_MODE.get() == ReactionsClientConfig.CameraMode.HEAD
                && mc.options.getCameraType().isFirstPerson();

        if (wanted && !cameraAttached) {
            // The stored result is false if attaching fails, so the attach is retried on the next
            // tick.
            cameraAttached = RagdollifiedApi.attachCamera(localId, RagdollPart.HEAD, CameraOptions.DEFAULT);
        } else if (!wanted && cameraAttached) {
            RagdollifiedApi.detachCamera(localId);
            cameraAttached = false;
        }
    }

    private static void trackStillness() {
        Optional<RagdollState> state = RagdollifiedApi.getState(localId);
        if (state.isEmpty()) {
            stillTicks = 0;
            return;
        }

        Vec3 torso = state.get().torsoPosition();
        // On the first sample lastTorso is null, so the tick counts as still only if the state
        // reports settled; having no state at all resets the count.
        boolean still = state.get().settled()
                || (lastTorso != null && torso.distanceTo(lastTorso) < STILL_DISTANCE);

        stillTicks = still ? stillTicks + 1 : 0;
        lastTorso = torso;
    }

    private static double pendingWallImpact;
    private static int wallReportCooldown;
    private static boolean wallListening;

    private static final RagdollCollisionListener WALL_LISTENER = ClientRagdolls::onBodyCollision;

    // Records the hardest side-on terrain hit of the local body; floors and ceilings are ignored.
    private static void onBodyCollision(RagdollCollision collision) {
        if (collision.entityId() != localId || !collision.isTerrain()) return;

        // A wall normal such as (1,0,0) passes this check, while a floor normal (0,1,0) is
        // rejected.
        if (Math.abs(collision.normal().y) > WALL_NORMAL_MAX_Y) return;

        // Keeps only the fastest qualifying hit until reportWallImpact next runs.
        pendingWallImpact = Math.max(pendingWallImpact, collision.impactSpeed());
    }

    private static void reportWallImpact() {
        if (wallReportCooldown > 0) wallReportCooldown--;
        if (pendingWallImpact <= 0.0) return;

        // Hits right after an impact ragdoll belong to the crash that started it.
        boolean sameCrash = localTrigger == Trigger.IMPACT && localAge <= IMPACT_WALL_GRACE_TICKS;
        if (!sameCrash && wallReportCooldown == 0) {
            ReactionsNetwork.sendToServer(new WallImpactPacket((float) pendingWallImpact));
            wallReportCooldown = WALL_REPORT_COOLDOWN_TICKS;
        }
        // Cleared every tick, so hits blocked by the cooldown or the grace window are dropped, not
        // carried over.
        pendingWallImpact = 0.0;
    }

    private static void requestStandUp(boolean immediate) {
        // Immediate requests skip the spacing but still update lastStopRequestAge, which delays
        // the next throttled one.
        if (!immediate && localAge - lastStopRequestAge < STOP_RESEND_TICKS) return;
        lastStopRequestAge = localAge;
        ReactionsNetwork.sendToServer(RagdollRequestPacket.standUp());
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (localId == -1 || event.getEntity() != localPlayer) return;

        boolean sneaking = Minecraft.getInstance().options.keyShift.isDown();
        // Only a transition from up to down requests a stand-up; holding the key does not repeat
        // the request.
        if (sneaking && !sneakWasDown && ReactionsClientConfig.SNEAK_TO_GET_UP.get()) requestStandUp(true);
        sneakWasDown = sneaking;

        // Clears the movement keys on every input update while ragdolled.
        event.getInput().keyPresses = Input.EMPTY;
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (localId == -1) return;
        // Cancels attack, use and pick actions while ragdolled, without a hand swing.
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (localId != -1) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only client-side level unloads reset the tracking.
        if (event.getLevel().isClientSide()) reset(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Dropping settings makes the toggle key report the not-installed message until new
        // settings are applied.
        settings = null;
        reset(Minecraft.getInstance());
    }

    private static void reset(Minecraft mc) {
        RAGDOLLED.clear();
        DEATH_HIDDEN.clear();
        if (localId != -1) endLocal(mc);
        // Also cleared here because endLocal, which clears it too, runs only when the local player
        // is ragdolled.
        PistonGrip.clear();
    }
}
