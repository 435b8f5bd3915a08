// Stand-in for the base ragdoll mod's RagdollDrag: a hold on one body part.
package com.brarira.ragdollified.api;

import net.minecraft.world.phys.Vec3;

public interface RagdollDrag extends AutoCloseable {

    /** Carries the held part, and the body with it, to the target; false once the body is gone or let go. */
    boolean moveTo(Vec3 target);

    @Override
    void close();
}
