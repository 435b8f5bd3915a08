// Stand-in for the base ragdoll mod's client API: bodies, camera, hiding, collisions, drags; no physics.
package com.brarira.ragdollified.api;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.brarira.ragdollified.RagdollPart;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RagdollifiedApi {
    private RagdollifiedApi() {
    }

    /** How long a dead entity's body lingers, in ticks. */
    private static final int DEATH_LIFETIME_TICKS = 200;
    /** The torso lies this far above where the body started. */
    private static final double TORSO_HEIGHT = 0.3;

    private static final Map<Integer, Body> BODIES = new ConcurrentHashMap<>();
    private static final Set<Integer> HIDDEN = ConcurrentHashMap.newKeySet();
    private static final Map<RagdollCollisionListener, Double> LISTENERS = new LinkedHashMap<>();
    private static int cameraEntity = -1;
    private static @Nullable RagdollPart cameraPart;

    /** A body and what it was started with. */
    public static final class Body implements RagdollHandle {
        public final int entityId;
        public final Vec3 origin;
        public final float yaw;
        public final float pitch;
        public final Vec3 launch;
        public final @Nullable Vec3 blastCentre;
        private final Map<RagdollPart, Vec3> parts = new EnumMap<>(RagdollPart.class);
        private boolean persistent;
        private int lifetime;
        private int stillTicks;
        private boolean moved;

        Body(int entityId, Vec3 origin, float yaw, float pitch, Vec3 launch, @Nullable Vec3 blastCentre, int retentionTicks) {
            this.entityId = entityId;
            this.origin = origin;
            this.yaw = yaw;
            this.pitch = pitch;
            this.launch = launch;
            this.blastCentre = blastCentre;
            this.lifetime = retentionTicks;
            for (RagdollPart part : RagdollPart.values()) {
                parts.put(part, origin.add(0, TORSO_HEIGHT, 0).add(part.offset));
            }
        }

        @Override
        public boolean isPersistent() {
            return persistent;
        }

        @Override
        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }

        @Override
        public void restartDeathLifetime() {
            lifetime = DEATH_LIFETIME_TICKS;
        }

        private RagdollState state() {
            return new RagdollState(parts.get(RagdollPart.TORSO), stillTicks > 0, new EnumMap<>(parts));
        }

        /** Moves every part by the same step. */
        private void shift(Vec3 step) {
            parts.replaceAll((part, at) -> at.add(step));
            moved = true;
        }
    }

    static void start(Body body) {
        BODIES.put(body.entityId, body);
    }

    /** The body started for an entity, for a run to read. */
    public static @Nullable Body body(int entityId) {
        return BODIES.get(entityId);
    }

    public static Optional<RagdollHandle> getHandle(int entityId) {
        return Optional.ofNullable(BODIES.get(entityId));
    }

    public static Optional<RagdollState> getState(int entityId) {
        return Optional.ofNullable(BODIES.get(entityId)).map(Body::state);
    }

    public static boolean hasRagdoll(int entityId) {
        return BODIES.containsKey(entityId);
    }

    public static void remove(int entityId) {
        BODIES.remove(entityId);
    }

    public static void setEntityHidden(int entityId, boolean hidden) {
        if (hidden) {
            HIDDEN.add(entityId);
        } else {
            HIDDEN.remove(entityId);
        }
    }

    public static boolean isEntityHidden(int entityId) {
        return HIDDEN.contains(entityId);
    }

    /** Puts the camera on the part, when the body exists. */
    public static boolean attachCamera(int entityId, RagdollPart part, CameraOptions options) {
        if (!BODIES.containsKey(entityId)) {
            return false;
        }
        cameraEntity = entityId;
        cameraPart = part;
        return true;
    }

    public static void detachCamera(int entityId) {
        if (cameraEntity == entityId) {
            cameraEntity = -1;
            cameraPart = null;
        }
    }

    /** The part the camera rides on the entity's body, or null. */
    public static @Nullable RagdollPart cameraPart(int entityId) {
        return cameraEntity == entityId ? cameraPart : null;
    }

    public static void addCollisionListener(RagdollCollisionListener listener, double minSpeed) {
        LISTENERS.put(listener, minSpeed);
    }

    public static void removeCollisionListener(RagdollCollisionListener listener) {
        LISTENERS.remove(listener);
    }

    /** Where the physics would find a body hitting something: each listener hears a hit at or above its speed. */
    public static void collide(RagdollCollision collision) {
        LISTENERS.forEach((listener, minSpeed) -> {
            if (collision.impactSpeed() >= minSpeed) {
                listener.onCollision(collision);
            }
        });
    }

    /** A hold on the part, when the body exists; it carries the part to the target at once. */
    public static Optional<RagdollDrag> beginDrag(int entityId, RagdollPart part, Vec3 target) {
        if (!BODIES.containsKey(entityId)) {
            return Optional.empty();
        }
        RagdollDrag drag = new RagdollDrag() {
            private boolean held = true;

            @Override
            public boolean moveTo(Vec3 to) {
                Body body = BODIES.get(entityId);
                if (!held || body == null) {
                    return false;
                }
                body.shift(to.subtract(body.parts.get(part)));
                return true;
            }

            @Override
            public void close() {
                held = false;
            }
        };
        drag.moveTo(target);
        return Optional.of(drag);
    }

    /** The base mod's client tick: bodies that did not move since the last one count as still, and lapsed ones go. */
    public static void tick() {
        for (Body body : List.copyOf(BODIES.values())) {
            body.stillTicks = body.moved ? 0 : body.stillTicks + 1;
            body.moved = false;
            if (!body.persistent && --body.lifetime <= 0) {
                BODIES.remove(body.entityId);
            }
        }
    }

    /** Forgets every body, listener and hidden entity, as a world closing does. */
    public static void clear() {
        BODIES.clear();
        HIDDEN.clear();
        LISTENERS.clear();
        cameraEntity = -1;
        cameraPart = null;
    }
}
