// Stand-in for the base ragdoll mod's config: its switch for ragdolls per entity type.
package com.brarira.ragdollified.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RagdollifiedConfig {
    private RagdollifiedConfig() {
    }

    private static final Map<String, Boolean> ENABLED = new ConcurrentHashMap<>();

    public static boolean isRagdollEnabledFor(String entityTypeId, boolean fallback) {
        return ENABLED.getOrDefault(entityTypeId, fallback);
    }

    public static void setRagdollEnabled(String entityTypeId, boolean enabled) {
        ENABLED.put(entityTypeId, enabled);
    }
}
