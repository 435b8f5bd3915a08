// Stand-in for the game's Entity: position, velocity, block collisions, gravity and riding.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

import org.jspecify.annotations.Nullable;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * Ground friction uses a fixed slipperiness of 0.6, where the game uses the slipperiness of
     * the block underneath.
     */
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;
    private static final double AIR_FRICTION = 0.91;
    private static final double GROUND_FRICTION = 0.6 * 0.91;
    private static final double WIDTH = 0.6;
    private static final double HEIGHT = 1.8;

    private final EntityType type;
    private final int id;
    private final UUID uuid;
    protected final Level level;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    public int tickCount;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private @Nullable Pose forcedPose;
    private @Nullable Entity vehicle;

    public Entity(EntityType type, Level level) {
        this(type, level, NEXT_ID.getAndIncrement(), UUID.randomUUID());
    }

    /** For the client's copy of a server entity, which shares its id and UUID. */
    public Entity(EntityType type, Level level, int id, UUID uuid) {
        this.type = type;
        this.level = level;
        this.id = id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /**
     * Always true here, where the game's entity stays alive until it is removed.
     */
    public boolean isAlive() {
        return true;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Moves the entity to a place, as a teleport does: last tick's position goes with it. */
    public void setPos(double x, double y, double z) {
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.of(position());
    }

    public AABB getBoundingBox() {
        return new AABB(x - WIDTH / 2, y, z - WIDTH / 2, x + WIDTH / 2, y + HEIGHT, z + WIDTH / 2);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public float getVisualRotationYInDegrees() {
        return yRot;
    }

    /** Turns body and head to this yaw and pitch. */
    public void setRot(float yRot, float xRot) {
        this.yRot = this.yHeadRot = yRot;
        this.xRot = xRot;
    }

    public boolean onGround() {
        return onGround;
    }

    /** The block under the entity's feet. */
    public BlockState getBlockStateOn() {
        return level.getBlockState(BlockPos.containing(x, y - 0.2, z));
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public @Nullable Pose getForcedPose() {
        return forcedPose;
    }

    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    /**
     * Only sets the vehicle, with no checks and no passenger list, unlike the game.
     */
    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    /** Gets off, unless a handler of the dismount event cancels it on the server. */
    public void stopRiding() {
        if (vehicle == null || !level.isClientSide()
                && NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, false)).isCanceled()) {
            return;
        }
        vehicle = null;
    }

    public Entity getRootVehicle() {
        return vehicle == null ? this : vehicle.getRootVehicle();
    }

    /** Whether this side moves the entity itself; the server moves all but the players' own. */
    public boolean canSimulateMovement() {
        return !level.isClientSide();
    }

    /** One tick of movement: a rider goes with its vehicle, anything else moves by its velocity. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (vehicle != null) {
            x = vehicle.x;
            y = vehicle.y;
            z = vehicle.z;
            return;
        }
        move(deltaMovement);
        double friction = onGround ? GROUND_FRICTION : AIR_FRICTION;
        deltaMovement = new Vec3(deltaMovement.x * friction, (deltaMovement.y - GRAVITY) * DRAG, deltaMovement.z * friction);
    }

    /** Moves along y, then x, then z, each stopped at the first solid block, and notes what it hit. */
    public void move(Vec3 delta) {
        // Axes always go y, then x, then z; the game moves along z before x when the z move is
        // larger. Every colliding block counts as a full cube, and there is no stepping up onto
        // blocks.
        AABB box = getBoundingBox();
        double dy = clip(box, 1, delta.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, 0, delta.x);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, delta.z);
        x += dx;
        y += dy;
        z += dz;
        horizontalCollision = dx != delta.x || dz != delta.z;
        verticalCollision = dy != delta.y;
        verticalCollisionBelow = verticalCollision && delta.y < 0;
        onGround = verticalCollisionBelow;
        deltaMovement = new Vec3(dx != delta.x ? 0 : deltaMovement.x, dy != delta.y ? 0 : deltaMovement.y,
                dz != delta.z ? 0 : deltaMovement.z);
    }

    /** How far the box may go along the axis before it touches a solid block. */
    private double clip(AABB box, int axis, double distance) {
        if (distance == 0) {
            return 0;
        }
        AABB swept = box.move(axis == 0 ? distance : 0, axis == 1 ? distance : 0, axis == 2 ? distance : 0);
        for (int bx = floor(Math.min(box.minX, swept.minX)); bx <= floor(Math.max(box.maxX, swept.maxX)); bx++) {
            for (int by = floor(Math.min(box.minY, swept.minY)); by <= floor(Math.max(box.maxY, swept.maxY)); by++) {
                for (int bz = floor(Math.min(box.minZ, swept.minZ)); bz <= floor(Math.max(box.maxZ, swept.maxZ)); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    AABB block = new AABB(pos);
                    if (!level.getBlockState(pos).getBlock().hasCollision() || !overlapsAcross(box, block, axis)) {
                        continue;
                    }
                    if (distance > 0 && block.min(axis) >= box.max(axis) - 1.0E-7) {
                        distance = Math.min(distance, block.min(axis) - box.max(axis));
                    } else if (distance < 0 && block.max(axis) <= box.min(axis) + 1.0E-7) {
                        distance = Math.max(distance, block.max(axis) - box.min(axis));
                    }
                }
            }
        }
        return distance;
    }

    private static boolean overlapsAcross(AABB a, AABB b, int axis) {
        for (int other = 0; other < 3; other++) {
            if (other != axis && (a.min(other) >= b.max(other) || a.max(other) <= b.min(other))) {
                return false;
            }
        }
        return true;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
