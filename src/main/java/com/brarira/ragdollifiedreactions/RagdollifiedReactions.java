/*
 * Mod entry point that wires configuration, networking and client input onto the mod event bus in
 * its constructor. The common and client config specs are registered, packet registration and a
 * config-reload handler are added as listeners, and keybinds are registered only on the client
 * distribution. When the common config reloads while a server is running, the handler queues a
 * settings sync for that server.
 */
package com.brarira.ragdollifiedreactions;

import com.brarira.ragdollifiedreactions.client.Keybinds;
import com.brarira.ragdollifiedreactions.config.ReactionsClientConfig;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.ReactionsNetwork;
import com.brarira.ragdollifiedreactions.server.ServerRagdolls;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RagdollifiedReactions.MODID)
public final class RagdollifiedReactions {

    public static final String MODID = "ragdollifiedreactions";

    public static final Logger LOGGER = LoggerFactory.getLogger("Ragdollified Reactions");

    public RagdollifiedReactions(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, ReactionsConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ReactionsClientConfig.SPEC);

        modEventBus.addListener(ReactionsNetwork::register);
        modEventBus.addListener(this::onConfigReload);

        if (FMLEnvironment.getDist().isClient()) {
            Keybinds.register(modEventBus);
        }

        LOGGER.info("Ragdollified Reactions loaded");
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        // Client config reloads fire the same event, so only a reload of the common spec goes on
        // to a sync.
        if (event.getConfig().getSpec() != ReactionsConfig.SPEC) return;
        // The current server is null when none is running, and then nothing is synced; execute
        // posts the sync to the server thread, whatever thread delivered the event.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> ServerRagdolls.syncSettings(server));
        }
    }
}
