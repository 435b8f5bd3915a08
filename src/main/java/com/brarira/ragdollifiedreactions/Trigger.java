/*
 * Lists what put an entity into a ragdoll, with MANUAL as the only non-reaction case. byOrdinal
 * maps any out-of-range ordinal to MANUAL, so reordering the constants changes which trigger each
 * ordinal decodes to.
 */
package com.brarira.ragdollifiedreactions;

public enum Trigger {
    MANUAL,
    IMPACT,
    LANDING,
    KNOCKBACK,
    EXPLOSION,
    PISTON,
    HEAVY_HIT,

    LIGHTNING,

    FALLING_BLOCK,

    BUCKED;

    public boolean isReaction() {
        return this != MANUAL;
    }

    public static Trigger byOrdinal(int ordinal) {
        Trigger[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : MANUAL;
    }
}
