/*
 * Drives this computer's player through the client-side detector with walls, falls and shoves,
 * then checks on the server that the player lies limp and that a modded watcher was told the right
 * trigger. Further tests cover the hold-offs after a request and after getting up, getting up on
 * its own once the body is still, standing up when the body goes missing, how another limp player
 * is shown, and handing the input back on death, logout or client level unload. The helpers place
 * or push the local player, tick, and read limp() from the server player. lastState reads the
 * newest ReactionStatePacket a watcher received.
 */
package com.brarira.ragdollifiedreactions.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.GameTest;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.ReactionStatePacket;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientReactionsTest extends GameTest {
    /**
     * A sideways shove of 1.5 along x, the push used by most knockback checks.
     */
    private static final Vec3 SIDEWAYS = new Vec3(1.5, 0, 0);

    /** A modded player nearby, not at this computer, who is told when this computer's player lies down. */
    private ServerPlayer watcher;

    @BeforeEach
    void joinAWatcherAndWaitOutEarlierHoldOffs() {
        // Joins a watcher and ticks 45 so that no earlier hold-off is still running when a test
        // begins.
        watcher = game.join(false, true, -5.5, 64, -5.5);
        game.tick(45);
    }

    @Test
    void runningIntoAWallIsAnImpact() {
        // A wall two blocks high at x 2, across the player's path along +x.
        fill(2, 64, -1, 2, 65, 2, Blocks.STONE.defaultBlockState());
        local.setPos(-1.5, 64.5, 0.5);
        // Starts 3.5 blocks short of the wall at 1.2 a tick, so the player reaches it well within
        // the five ticks.
        local.setDeltaMovement(new Vec3(1.2, 0, 0));
        game.tick(5);

        assertTrue(limp(player));
        // The watcher must have received IMPACT as the trigger.
        assertEquals(Trigger.IMPACT, lastState(watcher).trigger());
    }

    @Test
    void aHardFallIsALandingButNotOntoSlime() {
        // About 1.0 a tick lost: past the impact bar, short of the landing bar.
        assertFalse(fallLaysDown(7));
        // Slime under the landing spot: the same 20-block drop that downs the player onto stone
        // does not here.
        game.level.setBlock(new BlockPos(0, 63, 0), Blocks.SLIME_BLOCK.defaultBlockState());
        assertFalse(fallLaysDown(20));
        game.level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState());
        assertTrue(fallLaysDown(20));
        assertEquals(Trigger.LANDING, lastState(watcher).trigger());
    }

    @Test
    void aShoveIsKnockbackExceptForAJumpGlidingAShieldFlyingSleepersSpectatorsOrCreative() {
        // A straight-up push counts as a jump, not a shove.
        assertFalse(shoveLaysDown(new Vec3(0, 1.5, 0)));
        // Each excluded state is undone before the next one is tried, so every check tests a
        // single exclusion.
        local.startFallFlying();
        assertFalse(shoveLaysDown(SIDEWAYS));
        local.stopFallFlying();
        local.startUsingItem(shield());
        assertFalse(shoveLaysDown(SIDEWAYS));
        local.startUsingItem(null);
        local.getAbilities().flying = true;
        assertFalse(shoveLaysDown(SIDEWAYS));
        local.getAbilities().flying = false;
        local.setSleeping(true);
        assertFalse(shoveLaysDown(SIDEWAYS));
        local.setSleeping(false);
        // The game mode is set on the server player; spectator and creative are both excluded
        // while AFFECT_CREATIVE is off.
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(shoveLaysDown(SIDEWAYS));
        player.setGameMode(GameType.CREATIVE);
        assertFalse(shoveLaysDown(SIDEWAYS));

        // Creative players are shoved down once AFFECT_CREATIVE is on.
        ReactionsConfig.AFFECT_CREATIVE.set(true);
        assertTrue(shoveLaysDown(SIDEWAYS));
        assertEquals(Trigger.KNOCKBACK, lastState(watcher).trigger());
    }

    @Test
    void theDetectorHoldsOffAfterARequestAndAfterGettingUp() {
        // With no minimum lying time, the key can get the player up right after a reaction.
        ReactionsConfig.MIN_RAGDOLL_TICKS.set(0);
        // Asleep on the server only: the client asks and the server turns it down.
        player.setSleeping(true);
        assertFalse(shoveLaysDown(SIDEWAYS));
        player.setSleeping(false);
        // Even though the server now allows it, the client is still holding off from the request
        // it just made.
        assertFalse(shoveLaysDown(SIDEWAYS));
        game.tick(10);
        // Ten more ticks let that hold-off run out.
        assertTrue(shoveLaysDown(SIDEWAYS));

        // Gets the player up, which starts the client's 40-tick cooldown.
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // The server would take a request at once now; the client still waits out the 40 it got.
        ReactionsConfig.COOLDOWN_TICKS.set(0);
        assertFalse(shoveLaysDown(SIDEWAYS));
        game.tick(30);
        // The press's 3 ticks, the failed shove's 5, these 30 and the 2 before the next push add
        // up to the 40.
        assertTrue(shoveLaysDown(SIDEWAYS));
        // Getting up with no cooldown leaves the request's own hold-off running.
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        assertFalse(shoveLaysDown(SIDEWAYS));
    }

    @Test
    void afterAReactionThePlayerGetsUpOnceTheBodyLayStillPastTheMinimumTime() {
        // A shove at default settings; the player is still limp 55 ticks later and up by 60.
        assertTrue(shoveLaysDown(SIDEWAYS));
        game.tick(55);
        assertTrue(limp(player));
        game.tick(5);

        assertFalse(limp(player));
        // The client's forced pose is cleared as well.
        assertNull(local.getForcedPose());
    }

    @Test
    void withNoBodyForFortyTicksThePlayerIsToldAndStandsUp() {
        assertTrue(shoveLaysDown(SIDEWAYS));
        game.tick(25);
        // The body is taken away 25 ticks into the reaction.
        RagdollifiedApi.remove(player.getId());
        game.tick(39);
        // 39 ticks without a body still leave the player lying; two more make it past 40.
        assertEquals(Pose.SWIMMING, player.getForcedPose());
        game.tick(2);

        assertNull(player.getForcedPose());
        // The first message is the hint from lying down, the second the notice from standing up.
        assertEquals(List.of("Press H or Left Shift to get up.", "Your ragdoll went missing, so you stand back up."),
                shown());
    }

    @Test
    void anotherPlayerLimpIsShownLyingAsItsBodyAlsoToWhoeverComesIntoSightLater() {
        // Far away at x 200.5, so this computer's player is not tracking them yet.
        ServerPlayer other = game.join(false, true, 200.5, 64, 0.5);
        Player seen = game.onClient(other);
        NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(other, new LightningBolt(game.level)));
        game.tick(2);
        assertTrue(limp(other));
        // The server has laid them limp, but the untracked client copy shows no pose.
        assertNull(seen.getForcedPose());

        other.setPos(6.5, 64, 0.5);
        // Starting tracking sends the lying state, so the client copy lies down and its entity is
        // hidden in favour of the body.
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        game.tick();
        assertEquals(Pose.SWIMMING, seen.getForcedPose());
        assertTrue(RagdollifiedApi.isEntityHidden(other.getId()));

        // Turning spectator ends it: no pose, no hidden entity, no body.
        other.setGameMode(GameType.SPECTATOR);
        game.tick();
        assertNull(seen.getForcedPose());
        assertFalse(RagdollifiedApi.isEntityHidden(other.getId()));
        assertFalse(RagdollifiedApi.hasRagdoll(other.getId()));
    }

    @Test
    void dyingWhileLimpLeavesTheBodyAndKeepsTheDeadHidden() {
        // Kept so the test can check the very same input object comes back.
        ClientInput input = local.input;
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Magic damage of 100 kills the player while they lie limp.
        player.hurtServer(game.level, new DamageSource(DamageTypes.MAGIC, null), 100);
        game.tick(120);

        // The watcher's newest state is marked as a death; the body stays and the dead player
        // stays hidden.
        assertTrue(lastState(watcher).died());
        assertTrue(RagdollifiedApi.hasRagdoll(player.getId()));
        assertTrue(RagdollifiedApi.isEntityHidden(player.getId()));
        assertSame(input, local.input);
    }

    @Test
    void loggingOutOrTheClientLevelUnloadingGivesTheInputBack() {
        ClientInput input = local.input;
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Leaving while limp gives the input back.
        game.leave(player);
        assertSame(input, local.input);

        player = game.join(true, true, 0.5, 64, 0.5);
        local = game.client.player;
        input = local.input;
        // Waits out the client's start-request throttle before pressing again.
        game.tick(10);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Unloading the server level does not give the input back; only the client level's unload
        // does.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(game.level));
        assertNotSame(input, local.input);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(game.clientLevel));
        assertSame(input, local.input);
    }

    /** Drops this computer's player from the height onto the block under the middle of the floor. */
    private boolean fallLaysDown(int height) {
        // Raises the player the given height above the floor's top and stills them; 30 ticks allow
        // the fall and the reaction.
        local.setPos(0.5, 64 + height, 0.5);
        local.setDeltaMovement(Vec3.ZERO);
        game.tick(30);
        return limp(player);
    }

    /** Stands this computer's player in the middle of the floor, then shoves them. */
    private boolean shoveLaysDown(Vec3 push) {
        local.setPos(0.5, 64, 0.5);
        local.setDeltaMovement(Vec3.ZERO);
        // Two ticks to settle before the push, then three for the request and its answer.
        game.tick(2);
        local.setDeltaMovement(push);
        game.tick(3);
        return limp(player);
    }

    private static ReactionStatePacket lastState(ServerPlayer watcher) {
        // Keeps only the newest state packet and throws if the watcher received none.
        return watcher.connection.received.stream().filter(ReactionStatePacket.class::isInstance)
                .map(ReactionStatePacket.class::cast).reduce((earlier, later) -> later).orElseThrow();
    }
}
