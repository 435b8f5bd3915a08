/*
 * Checks the reactions the server starts on its own for explosions and pistons. An explosion is
 * noted and handled on the next tick, storing the launch vector and the blast centre on the body;
 * a minimum strength scaled by sensitivity, a vertical lift rule and a shield facing the blast
 * decide who falls and how. An extending piston throws a player in front of its head, pushed
 * blocks hit players beyond them, and only a sticky head grips the body, dragging it back while
 * retracting and letting go after 20 ticks out of reach. The helpers explode with power 4, start a
 * piston at (x, 64, -1) facing south, and read or move parts of this computer's body.
 */
package com.brarira.ragdollifiedreactions.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.GameTest;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.PistonContactPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

import org.junit.jupiter.api.Test;

class BlastAndPistonTest extends GameTest {

    @Test
    void anExplosionThrowsThePlayerAwayFromItsCentreOnTheNextTick() {
        Vec3 centre = new Vec3(-1.5, 64, 0.5);
        explode(centre);
        // Nothing happens on the tick of the explosion itself.
        assertFalse(limp(player));
        game.tick();

        assertTrue(limp(player));
        assertEquals(Trigger.EXPLOSION, ServerRagdolls.trigger(player));
        RagdollifiedApi.Body body = RagdollifiedApi.body(player.getId());
        // Knockback 0.75 along +x, times 20 and the launch scale 2, lifted to 40% of that.
        assertVec(30, 12, 0, body.launch);
        // The body stores the blast centre exactly.
        assertVec(centre.x, centre.y, centre.z, body.blastCentre);
    }

    @Test
    void blastsNeedStrengthAreLiftedAndStoppedByAShieldFacingThem() {
        ReactionsConfig.EXPLOSION_MIN_STRENGTH.set(10.0);
        ReactionsConfig.SENSITIVITY.set(2.0);
        // Knockback × 20 of 5, exactly the bar of 10 ÷ 2, and of 4, under it.
        ServerPlayer atBar = game.join(false, true, 26, 64, 0);
        // Six blocks from the centre at (20, 64, 0) is atBar; underBar stands 6.4 away.
        ServerPlayer underBar = game.join(false, true, 20, 64, 6.4);
        ServerPlayer above = game.join(false, true, 21, 67, 0);
        ServerPlayer below = game.join(false, true, 23, 63, 0);
        ServerPlayer facing = game.join(false, true, 20, 64, 2);
        ServerPlayer turnedAway = game.join(false, true, 20, 64, -2);
        for (ServerPlayer shielded : new ServerPlayer[] {facing, turnedAway}) {
            // Yaw 180 faces -z: the player at z 2 looks toward the blast at z 0, the one at z -2
            // looks away from it.
            shielded.setRot(180, 0);
            shielded.startUsingItem(shield());
        }
        explode(new Vec3(20, 64, 0));
        game.tick();

        assertTrue(limp(atBar));
        assertFalse(limp(underBar));
        // Thrown up three times as steeply as across: kept; thrown down a third as steeply: raised to 40%.
        Vec3 steep = RagdollifiedApi.body(above.getId()).launch;
        assertEquals(3 * steep.x, steep.y, 1e-9);
        Vec3 low = RagdollifiedApi.body(below.getId()).launch;
        assertEquals(0.4 * low.x, low.y, 1e-9);
        assertFalse(limp(facing));
        // Only the shield facing the blast stops it.
        assertTrue(limp(turnedAway));
    }

    @Test
    void aStickyPistonThrowsThePlayerAndDragsTheBodyBackAsItRetracts() {
        // The player stands at (0.5, 64, 0.5), just south of the base at z -1 and in the head's
        // path.
        BlockPos base = extend(Blocks.STICKY_PISTON, 0);
        assertTrue(limp(player));
        assertEquals(Trigger.PISTON, ServerRagdolls.trigger(player));
        // A push of 6 along the piston's facing, +z, lifted by 0.35 of that.
        assertVec(0, 6 * 0.35, 6, RagdollifiedApi.body(player.getId()).launch);

        // The head is out: its plate at z 1; the body's head, 0.2 under the plate's centre, is the nearest part.
        game.level.setBlock(base, game.level.getBlockState(base).setValue(PistonBaseBlock.EXTENDED, true));
        game.tick();
        assertVec(0.5, 64.3, 1.15, part(RagdollPart.HEAD));

        // A retracting block entity whose progress the loop sets directly.
        PistonMovingBlockEntity retracting = new PistonMovingBlockEntity(false, true);
        game.level.setBlockEntity(base, retracting);
        // Quarter steps are exact in floating point, so the loop runs exactly four times, for
        // progress 0.25, 0.5, 0.75 and 1.
        for (float progress = 0.25f; progress <= 1; progress += 0.25f) {
            retracting.setProgress(progress);
            game.tick();
            // The head follows the plate back: z goes 0.9, 0.65, 0.4, then 0.15.
            assertVec(0.5, 64.3, 1.15 - progress, part(RagdollPart.HEAD));
        }
    }

    @Test
    void pushedBlocksHitButOnlyAStickyHeadGrabs() {
        // One player behind a stone block, one behind a slime block, one right in front of a plain
        // piston's head.
        ServerPlayer beyondStone = game.join(false, true, 3.5, 64, 1.5);
        ServerPlayer beyondSlime = game.join(false, true, -2.5, 64, 1.5);
        ServerPlayer beforePlainHead = game.join(false, true, 6.5, 64, 0.5);
        game.level.setBlock(new BlockPos(3, 64, 0), Blocks.STONE.defaultBlockState());
        game.level.setBlock(new BlockPos(-3, 64, 0), Blocks.SLIME_BLOCK.defaultBlockState());
        extend(Blocks.STICKY_PISTON, 3);
        extend(Blocks.STICKY_PISTON, -3);
        extend(Blocks.PISTON, 6);

        assertTrue(limp(beyondStone));
        // The stone block thrown against the player hits them, but the head never touched them, so
        // no grip.
        assertFalse(grabbed(beyondStone));
        // The player behind the slime block is not thrown.
        assertFalse(limp(beyondSlime));
        assertTrue(limp(beforePlainHead));
        // A plain piston throws but never grips.
        assertFalse(grabbed(beforePlainHead));
    }

    @Test
    void theGripClampsItsHoldToTheFaceAndGivesUpAfterTwentyTicksOutOfReach() {
        // Runs twice: after 20 ticks out of reach the grip still holds, after 21 it has let go.
        for (int failedTicks : new int[] {20, 21}) {
            player.setPos(0.5, 64, 0.5);
            extend(Blocks.STICKY_PISTON, 0);
            // Carries the torso far out of reach along z.
            moveTorso(0.5, 64.3, 5);
            game.tick(failedTicks);
            // The right leg is nearest the plate at (0.5, 64.5, 0), 0.68 across it in x.
            moveTorso(1.3, 64.3, 0.5);
            game.tick();
            if (failedTicks == 20) {
                // Still held: the leg is pulled onto the plate's face.
                assertVec(0.9, 64.3, 0.15, part(RagdollPart.RIGHT_LEG));
            } else {
                // Let go: the leg is no longer pulled.
                assertVec(1.18, 64.3, -0.2, part(RagdollPart.RIGHT_LEG));
            }
        }
    }

    private void explode(Vec3 centre) {
        // An explosion of power 4 whose damage source carries the centre.
        new ServerExplosion(game.level, centre, 4, new DamageSource(DamageTypes.EXPLOSION, null, centre)).explode();
    }

    /** A piston at (x, 64, -1) facing south starts to extend. */
    private BlockPos extend(Block piston, int x) {
        BlockPos pos = new BlockPos(x, 64, -1);
        game.level.setBlock(pos, piston.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.SOUTH));
        // Posting PistonEvent.Pre is what starts the extension in these tests.
        NeoForge.EVENT_BUS.post(new PistonEvent.Pre(game.level, pos, Direction.SOUTH, PistonEvent.PistonMoveType.EXTEND));
        return pos;
    }

    private static boolean grabbed(ServerPlayer who) {
        // Any PistonContactPacket sent to the player counts as a grip.
        return who.connection.received.stream().anyMatch(PistonContactPacket.class::isInstance);
    }

    private Vec3 part(RagdollPart part) {
        // Reads the part positions from the body held under the client player's id.
        return RagdollifiedApi.getState(local.getId()).orElseThrow().partPositions().get(part);
    }

    /** Carries the local body, as its physics would, so its torso lies here. */
    private void moveTorso(double x, double y, double z) {
        // The drag handle is closed at once, leaving the torso at the given point.
        RagdollifiedApi.beginDrag(local.getId(), RagdollPart.TORSO, new Vec3(x, y, z)).orElseThrow().close();
    }

    private static void assertVec(double x, double y, double z, Vec3 actual) {
        assertEquals(x, actual.x, 1e-9);
        assertEquals(y, actual.y, 1e-9);
        assertEquals(z, actual.z, 1e-9);
    }
}
