package com.brarira.ragdollifiedreactions.client;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollDrag;
import com.brarira.ragdollified.api.RagdollState;
import com.brarira.ragdollified.api.RagdollifiedApi;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Holding onto a piston: the ragdoll part nearest to the piston's face is grabbed and, once a tick,
 * dragged to the face's current position plus the point on the face where it was grabbed, so the
 * body follows the head as it moves.
 */
public final class PistonGrip {
    private PistonGrip() {
    }

    /** How far off the block's face the body is carried, so it sits against it instead of inside it. */
    private static final double STANDOFF = 0.15;

    /** How far along the face a part may be grabbed. */
    private static final double MAX_LATERAL = 0.4;

    private static final double GRAB_REACH = 2.0;

    /** How many ticks to wait for a part to come within reach before giving up. */
    private static final int PENDING_TICKS = 20;

    /**
     * One grip at a time, all static; a null piston means nothing is being watched.
     */
    private static BlockPos piston;
    private static Direction direction;
    private static RagdollDrag drag;

    /** Where on the face the part was grabbed, relative to the face's centre. */
    private static Vec3 anchor;

    private static int pendingTicks;

    /** Starts watching the piston at this position, facing this way. */
    public static void offer(BlockPos pos, Direction facing) {
        // Clearing first closes any drag still held from an earlier piston.
        clear();
        piston = pos;
        direction = facing;
    }

    /**
     * Call once a tick. Until a part is grabbed, the grab is retried each tick, and the 21st
     * failed try gives up.
     */
    public static void tick(Level level, int entityId) {
        if (piston == null) {
            return;
        }

        Vec3 face = faceCenter(level);

        if (face == null) {
            // The piston is gone or no longer faces the same way.
            clear();
            return;
        }

        if (drag == null) {
            // Because of the short-circuit, ticks are only counted when the grab failed.
            if (!grab(entityId, face) && ++pendingTicks > PENDING_TICKS) {
                clear();
            }
            return;
        }

        if (!drag.moveTo(target(face))) {
            // The drag refused the move.
            clear();
        }
    }

    /** Drops the held ragdoll. Safe to call when there is nothing held. */
    public static void clear() {
        if (drag != null) {
            drag.close();
        }
        drag = null;
        piston = null;
        direction = null;
        anchor = null;
        pendingTicks = 0;
    }

    private static boolean grab(int entityId, Vec3 face) {
        Optional<RagdollState> state = RagdollifiedApi.getState(entityId);

        if (state.isEmpty()) {
            return false;
        }

        // The part closest to the face, within reach.
        RagdollPart nearest = null;
        // Starting at the squared reach leaves out any part 2 blocks or more from the face.
        // Comparing squares avoids a square root.
        double best = GRAB_REACH * GRAB_REACH;

        for (Map.Entry<RagdollPart, Vec3> part : state.get().partPositions().entrySet()) {
            double distance = part.getValue().distanceToSqr(face);

            if (distance < best) {
                best = distance;
                nearest = part.getKey();
            }
        }

        if (nearest == null) {
            return false;
        }

        Vec3 offset = state.get().partPositions().get(nearest).subtract(face);
        Vec3 normal = normal();

        // The offset with its part along the normal taken off, then clamped per axis. For a normal
        // of (0, 1, 0) and an offset of (0.3, 0.9, -0.7), across is (0.3, 0, -0.7) and the anchor
        // is (0.3, 0, -0.4).
        Vec3 across = offset.subtract(normal.scale(offset.dot(normal)));
        anchor = new Vec3(
                Mth.clamp(across.x, -MAX_LATERAL, MAX_LATERAL),
                Mth.clamp(across.y, -MAX_LATERAL, MAX_LATERAL),
                Mth.clamp(across.z, -MAX_LATERAL, MAX_LATERAL));

        // target reads anchor, so anchor must be set above. An empty drag leaves drag null, and
        // the next tick tries again.
        drag = RagdollifiedApi.beginDrag(entityId, nearest, target(face)).orElse(null);

        return drag != null;
    }

    /**
     * Needs anchor and direction set.
     */
    private static Vec3 target(Vec3 face) {
        return face.add(anchor).add(normal().scale(STANDOFF));
    }

    private static Vec3 normal() {
        return direction.getUnitVec3();
    }

    /** The centre of the piston's plate, or null when it is not there for the body to touch. */
    private static @Nullable Vec3 faceCenter(Level level) {
        // Distance from the base block's centre to the plate, along the facing: 0.5 retracted, 1.5
        // extended. Progress runs from 0 to 1, so retracting goes from 1.5 to 0.5 and extending
        // from 0.5 to 1.5.
        double out;

        if (level.getBlockEntity(piston) instanceof PistonMovingBlockEntity retracting
                && retracting.isSourcePiston()) {
            // The head is coming back, taking the grabbing body with it.
            out = 1.5 - retracting.getProgress(1.0f);
        } else if (level.getBlockEntity(piston.relative(direction)) instanceof PistonMovingBlockEntity extending
                && extending.isSourcePiston()
                && extending.isExtending()) {
            // The head is extending.
            out = 0.5 + extending.getProgress(1.0f);
        } else {
            BlockState state = level.getBlockState(piston);

            // A null here makes tick drop the grip.
            if (!(state.getBlock() instanceof PistonBaseBlock) || state.getValue(PistonBaseBlock.FACING) != direction) {
                return null;
            }

            out = state.getValue(PistonBaseBlock.EXTENDED) ? 1.5 : 0.5;
        }

        return Vec3.atCenterOf(piston).add(normal().scale(out));
    }
}
