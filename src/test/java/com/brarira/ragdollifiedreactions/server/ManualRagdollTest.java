/*
 * Drives a running game from the shared test base through players going limp and getting up: by
 * the toggle key read on the client, and by direct calls into ServerRagdolls for refusals, launch
 * limits, time limits and cleanup. Each test checks the result through the bodies and camera
 * recorded by the RagdollifiedApi stub, through the lines the player was shown, and through events
 * posted on the NeoForge bus. Several tests flip ReactionsConfig switches along the way.
 */
package com.brarira.ragdollifiedreactions.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.GameTest;
import com.brarira.ragdollifiedreactions.client.Keybinds;

import com.brarira.ragdollified.config.RagdollifiedConfig;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.ReactionStatePacket;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

class ManualRagdollTest extends GameTest {

    @Test
    void theKeyLaysThePlayerDownAndTheKeyAgainGetsThemUp() {
        // Kept so the test can check that a different input object replaces it while limp and that
        // this same one comes back on getting up.
        ClientInput input = local.input;
        // Sprinting and a known velocity before the press let the test check both the dropped
        // sprint and the launch taken from that velocity.
        local.setSprinting(true);
        local.setDeltaMovement(new Vec3(0.1, 0, 0.05));
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);

        assertTrue(limp(player));
        RagdollifiedApi.Body body = RagdollifiedApi.body(player.getId());
        // The body starts at the player's feet height, 64, not at the torso height the stub adds
        // to its parts.
        assertEquals(64.0, body.origin.y, 1e-9);
        // The mover's velocity when the key was read, a tick of air drag later, in blocks per second.
        assertEquals(0.1 * 0.91 * 20, body.launch.x, 1e-5);
        // Traced: 0.1 × 0.91 × 20 gives 1.82 on x, and 0.05 × 0.91 × 20 gives 0.91 on z.
        assertEquals(0.05 * 0.91 * 20, body.launch.z, 1e-5);
        assertNotSame(input, local.input);
        assertFalse(local.isSprinting());
        // While limp, the camera rides the head of the player's own body.
        assertEquals(RagdollPart.HEAD, RagdollifiedApi.cameraPart(player.getId()));
        assertEquals(List.of("Press H or Left Shift to get up."), shown());
        // Wherever the body goes, the player is pulled to its feet.
        RagdollifiedApi.beginDrag(player.getId(), RagdollPart.TORSO, new Vec3(2.5, 64.3, 0.5)).orElseThrow().close();
        // The stub's beginDrag moves the body as soon as the hold is made, so closing it at once
        // still leaves the torso at x 2.5, and one tick is enough for the player to follow.
        game.tick();
        assertEquals(2.5, player.getX(), 1e-6);

        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);

        assertFalse(limp(player));
        // Getting up has to undo every part of going limp: the forced pose, the swapped input and
        // the camera on the head.
        assertNull(player.getForcedPose());
        assertSame(input, local.input);
        assertNull(RagdollifiedApi.cameraPart(player.getId()));
    }

    @Test
    void manualRefusalsAreExplained() {
        // Six presses follow but only five lines are shown, in order: switch off, asleep, player
        // ragdolls off in the base mod, the get-up hint of the one press that works, then the
        // cooldown line; the press that gets the player up shows nothing.
        ReactionsConfig.ALLOW_MANUAL.set(false);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        ReactionsConfig.ALLOW_MANUAL.set(true);
        player.setSleeping(true);
        game.tick(10);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        player.setSleeping(false);
        RagdollifiedConfig.setRagdollEnabled("minecraft:player", false);
        // The base mod's switch lives in a static map that outlives this test, so finally turns it
        // back on even if the press throws.
        try {
            game.tick(10);
            pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        } finally {
            RagdollifiedConfig.setRagdollEnabled("minecraft:player", true);
        }
        game.tick(10);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Only five ticks after getting up, so the last press still falls inside the wait before
        // going limp again.
        game.tick(5);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        assertEquals(List.of("Going limp with the keybind is turned off on this server.", "You can't go limp right now.",
                "Player ragdolls are turned off on this server.", "Press H or Left Shift to get up.",
                "Wait a moment before going limp again."), shown());
        assertFalse(limp(player));
    }

    @Test
    void refusalsOfReactionsAreSilentAndFollowTheirSwitches() {
        ServerPlayer vanilla = game.join(false, false, 3, 64, 3);
        // refusal gives null when the ragdoll may start, an empty string for a silent refusal, and
        // otherwise a short word such as unavailable or cooldown.
        assertEquals("", ServerRagdolls.refusal(vanilla, Trigger.MANUAL));
        assertNull(ServerRagdolls.refusal(player, Trigger.IMPACT));
        ReactionsConfig.IMPACTS.set(false);
        assertEquals("", ServerRagdolls.refusal(player, Trigger.IMPACT));
        ReactionsConfig.IMPACTS.set(true);
        // Creative mode silences reactions but still allows the manual key, until AFFECT_CREATIVE
        // lets reactions reach creative players too.
        player.setGameMode(GameType.CREATIVE);
        assertEquals("", ServerRagdolls.refusal(player, Trigger.IMPACT));
        assertNull(ServerRagdolls.refusal(player, Trigger.MANUAL));
        ReactionsConfig.AFFECT_CREATIVE.set(true);
        assertNull(ServerRagdolls.refusal(player, Trigger.IMPACT));
        player.setGameMode(GameType.SPECTATOR);
        // Spectators are refused even with creative players affected, and with a word rather than
        // silence.
        assertEquals("unavailable", ServerRagdolls.refusal(player, Trigger.IMPACT));
        player.setGameMode(GameType.SURVIVAL);
        ServerRagdolls.begin(player, Trigger.IMPACT, Vec3.ZERO);
        // A player already limp from an impact cannot start a manual ragdoll on top of it.
        assertEquals("", ServerRagdolls.refusal(player, Trigger.MANUAL));
        ServerRagdolls.requestStop(player);
        // A stop asked for right after the impact is refused with a message, while the same
        // request after 60 ticks ends the ragdoll.
        assertEquals(List.of("Too soon to get up: lie still a moment longer."), shown());
        game.tick(60);
        ServerRagdolls.requestStop(player);
        assertFalse(limp(player));
        game.tick(11);
        // Eleven ticks after getting up, the manual key works but impacts are still in cooldown;
        // by 11 + 29 = 40 ticks, impacts are allowed again.
        assertNull(ServerRagdolls.refusal(player, Trigger.MANUAL));
        assertEquals("cooldown", ServerRagdolls.refusal(player, Trigger.IMPACT));
        game.tick(29);
        assertNull(ServerRagdolls.refusal(player, Trigger.IMPACT));
    }

    @Test
    void launchesAreCappedAndNonFiniteOnesDropThePlayerInPlace() {
        // The launch keeps its direction but is cut to length 40: (300, 0, 400) has length 500, so
        // x becomes 300 × 40 / 500 = 24 and z becomes 400 × 40 / 500 = 32.
        ServerRagdolls.begin(player, Trigger.MANUAL, new Vec3(300, 0, 400));
        assertEquals(24.0, RagdollifiedApi.body(player.getId()).launch.x, 1e-9);
        assertEquals(32.0, RagdollifiedApi.body(player.getId()).launch.z, 1e-9);
        ServerPlayer other = game.join(false, true, 3, 64, 3);
        // A NaN component still starts a body, since one is read back below, but with a zero
        // launch.
        ServerRagdolls.begin(other, Trigger.MANUAL, new Vec3(Double.NaN, 1, 0));
        assertEquals(0.0, RagdollifiedApi.body(other.getId()).launch.length());
    }

    @Test
    void sneakGetsThePlayerUp() {
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        pressAndSettle(game.client.options.keyShift);
        assertFalse(limp(player));
    }

    @Test
    void reactionsEndInTimeAndManualOnesDoNot() {
        // With automatic get-up off, only the time limit ends the reaction, and it ends on the
        // twentieth tick, not the nineteenth.
        ReactionsConfig.AUTO_GET_UP.set(false);
        ReactionsConfig.MAX_RAGDOLL_TICKS.set(20);
        ServerRagdolls.begin(player, Trigger.EXPLOSION, Vec3.ZERO);
        game.tick(19);
        assertTrue(limp(player));
        game.tick(1);
        assertFalse(limp(player));
        game.tick(10);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Forty ticks is twice the limit, so a manual ragdoll is not held to it; only becoming a
        // spectator ends it, within one tick.
        game.tick(40);
        assertTrue(limp(player));
        player.setGameMode(GameType.SPECTATOR);
        game.tick();
        assertFalse(limp(player));
    }

    @Test
    void aLimpBodyCannotAct() {
        local.input.keyPresses = new Input(true, false, false, false, true, false, false);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Keys pressed again after going limp are cleared by the next tick.
        local.input.keyPresses = new Input(true, false, false, false, true, false, false);
        game.tick();
        assertEquals(Input.EMPTY, local.input.keyPresses);
        assertFalse(game.handShown);
        assertFalse(game.click());
        // Every interaction, attack and item use posted for the limp player is canceled, while the
        // same right-click for the client's entity local is not.
        assertTrue(List.of(new PlayerInteractEvent.RightClickBlock(player), new PlayerInteractEvent.RightClickItem(player),
                new PlayerInteractEvent.LeftClickBlock(player), new PlayerInteractEvent.EntityInteract(player),
                new AttackEntityEvent(player, local), new LivingEntityUseItemEvent.Start(player))
                .stream().allMatch(event -> NeoForge.EVENT_BUS.post(event).isCanceled()));
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(local)).isCanceled());

        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // After getting up, the hand shows again, clicks go through and attacks are no longer
        // canceled.
        assertTrue(game.handShown && game.click());
        assertFalse(NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, local)).isCanceled());
    }

    @Test
    void ragdollsEndWithTheirPlayer() {
        ServerPlayer other = game.join(false, true, 3, 64, 3);
        // Changing dimension, respawning and logging out must each end the body and send one state
        // packet: the player's id, false, the trigger, false.
        List<Event> ends = List.of(new PlayerEvent.PlayerChangedDimensionEvent(other),
                new PlayerEvent.PlayerRespawnEvent(other), new PlayerEvent.PlayerLoggedOutEvent(other));
        for (Event end : ends) {
            ServerRagdolls.begin(other, Trigger.EXPLOSION, Vec3.ZERO);
            // Earlier packets are cleared so only the one caused by this event is compared.
            other.connection.received.clear();
            NeoForge.EVENT_BUS.post(end);
            assertFalse(limp(other));
            assertEquals(List.of(new ReactionStatePacket(other.getId(), false, Trigger.EXPLOSION, false)), other.connection.received);
        }
        ServerRagdolls.begin(player, Trigger.EXPLOSION, Vec3.ZERO);
        // A player in a freshly started game has no trigger left over from the body begun before
        // the close.
        game.close();
        game = Game.start();
        player = game.join(true, true, 0.5, 64, 0.5);
        assertNull(ServerRagdolls.trigger(player));
    }
}
