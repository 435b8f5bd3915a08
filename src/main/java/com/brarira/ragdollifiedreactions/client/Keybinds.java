/*
 * Defines one in-game key mapping in its own category and registers both when the mod event bus
 * fires its key-mapping registration event; register has to be called with the mod bus during
 * startup, before that event fires.
 */
package com.brarira.ragdollifiedreactions.client;

import com.brarira.ragdollifiedreactions.RagdollifiedReactions;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** The one ragdoll key. */
public final class Keybinds {
    private Keybinds() {
    }

    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath(RagdollifiedReactions.MODID, "main"));

    /** Rebindable like any other key mapping. */
    public static final KeyMapping TOGGLE_RAGDOLL = new KeyMapping(
            "key.ragdollifiedreactions.toggle",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYBOARD,
            72,
            CATEGORY);

    public static void register(IEventBus modBus) {
        // The key-mapping registration event is posted on the mod bus, so the listener is added
        // there.
        modBus.addListener(Keybinds::onRegisterKeys);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The category is registered before the mapping that names it.
        event.registerCategory(CATEGORY);
        event.register(TOGGLE_RAGDOLL);
    }
}
