// Stand-in for the base ragdoll mod's RagdollHandle: a body's lifetime.
package com.brarira.ragdollified.api;

public interface RagdollHandle {

    /** A persistent body stays; another goes away once its lifetime runs out. */
    boolean isPersistent();

    void setPersistent(boolean persistent);

    /** Starts the time a dead entity's body lingers over again. */
    void restartDeathLifetime();
}
