/*
 * Checks that loading the mod registers its two configs, its five network payloads and the ragdoll
 * toggle key, and that the server's settings reach the client on join and every modded player
 * after a config change. Other tests cover the message shown when no settings arrived, the default
 * settings and range limits, the client-only camera, hint and sneak options, a settings round trip
 * through the stream codec, threshold arithmetic, and how trigger numbers map back to triggers.
 * Each test runs in a fresh game with this computer's player standing on a stone floor.
 */
package com.brarira.ragdollifiedreactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.RagdollPart;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.client.ClientRagdolls;
import com.brarira.ragdollifiedreactions.client.Keybinds;
import com.brarira.ragdollifiedreactions.config.ReactionsClientConfig;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;
import com.brarira.ragdollifiedreactions.network.SettingsSyncPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.CameraType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import standin.ModLoader;

class LoadAndSettingsTest extends GameTest {

    @Test
    void loadingRegistersConfigsPayloadsAndTheKey() {
        ModContainer mod = ModLoader.load().get(0);
        // List equality is order-sensitive, so the common spec must be registered before the
        // client spec.
        assertEquals(List.of(ReactionsConfig.SPEC, ReactionsClientConfig.SPEC),
                mod.getConfigs().stream().map(ModConfig::getSpec).toList());
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT),
                mod.getConfigs().stream().map(ModConfig::getType).toList());
        // Only the paths are compared, as a set, so neither the namespace nor the registration
        // order matters here.
        assertEquals(Set.of("request", "state", "settings", "wall_impact", "piston_contact"),
                NetworkRegistry.payloads().keySet().stream().map(Identifier::path).collect(Collectors.toSet()));
        assertTrue(NetworkRegistry.payloads().values().stream().allMatch(p -> p.version().equals("4") && p.optional()));
        assertTrue(game.client.options.keyMappings.contains(Keybinds.TOGGLE_RAGDOLL));
        assertTrue(game.client.options.keyCategories.contains(Keybinds.CATEGORY));
    }

    @Test
    void theClientHoldsTheServersSettingsAndEveryPlayerGetsThemAfterAReload() {
        assertEquals(ReactionSettings.fromConfig(), ClientRagdolls.settings());
        // A second modded player not at this computer, to show the resend reaches more than the
        // local client.
        ServerPlayer other = game.join(false, true, 3, 64, 3);
        // Changing a config value counts as a reload; two ticks are enough for the new settings to
        // be sent out.
        ReactionsConfig.COOLDOWN_TICKS.set(99);
        game.tick(2);
        assertEquals(99, ClientRagdolls.settings().cooldownTicks());
        List<?> received = other.connection.received;
        // The newest packet the other player received must be the settings sync carrying the new
        // value.
        assertEquals(99, ((SettingsSyncPacket) received.get(received.size() - 1)).settings().cooldownTicks());
    }

    @Test
    void withoutSettingsTheKeySaysTheServerLacksTheMod() {
        game.leave(player);
        // Leaving drops the settings the client held.
        assertNull(ClientRagdolls.settings());
        // Rejoining with the second flag false means no settings arrive, so the key press has
        // nothing to act on.
        game.join(true, false, 0.5, 64, 0.5);
        local = game.client.player;
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        assertEquals(List.of("Ragdollified Reactions is not installed on this server."), shown());
    }

    @Test
    void settingsStartAtTheirDefaultsWithinTheirRanges() {
        assertEquals(new ReactionSettings(true, true, false, 1.0, 40, true, 16.0, true, 24.0, true, 18.0, true,
                true, 60, 30, true, 10.0), ReactionSettings.fromConfig());
        // An out-of-range 0.0 does not stick: the value reads back as 1.0.
        ReactionsConfig.SENSITIVITY.set(0.0);
        assertEquals(1.0, ReactionsConfig.SENSITIVITY.get());
    }

    @Test
    void theClientOptionsChangeCameraHintAndSneak() {
        ReactionsClientConfig.CAMERA_MODE.set(ReactionsClientConfig.CameraMode.THIRD_PERSON);
        ReactionsClientConfig.SNEAK_TO_GET_UP.set(false);
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Third-person mode swaps the view to third person back and sets no body part for the
        // camera to follow.
        assertEquals(CameraType.THIRD_PERSON_BACK, game.client.options.getCameraType());
        assertNull(RagdollifiedApi.cameraPart(player.getId()));
        // With sneaking to get up turned off, the hint names only the key.
        assertEquals(List.of("Press H to get up."), shown());
        // Sneaking must not get the player up while that option is off.
        pressAndSettle(game.client.options.keyShift);
        assertTrue(limp(player));
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        // Getting up puts the view back to first person.
        assertEquals(CameraType.FIRST_PERSON, game.client.options.getCameraType());

        ReactionsClientConfig.CAMERA_MODE.set(ReactionsClientConfig.CameraMode.HEAD);
        ReactionsClientConfig.SHOW_HINT.set(false);
        game.tick(10);
        // Clearing the overlay leaves only what the next press shows.
        local.overlayMessages.clear();
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);
        assertTrue(limp(player));
        // Head mode makes the camera follow the body's head.
        assertEquals(RagdollPart.HEAD, RagdollifiedApi.cameraPart(player.getId()));
        assertEquals(List.of(), shown());
    }

    @Test
    void settingsComeBackFieldForFieldFromTheWire() {
        // Every field differs from its default, so a dropped or swapped field in the codec would
        // fail the comparison.
        ReactionSettings sent = new ReactionSettings(false, true, false, 2.5, 77, true, 3.5, false, 4.5, true, 5.5,
                false, true, 11, 300, false, 6.5);
        ByteBuf bytes = Unpooled.buffer();
        SettingsSyncPacket.STREAM_CODEC.encode(new FriendlyByteBuf(bytes), new SettingsSyncPacket(sent));
        assertEquals(sent, SettingsSyncPacket.STREAM_CODEC.decode(new FriendlyByteBuf(bytes)).settings());
        // The decoder must consume exactly the bytes the encoder wrote.
        assertFalse(bytes.isReadable());
    }

    @Test
    void sensitivityDividesThresholdsAndTheMasterSwitchRulesEveryTrigger() {
        ReactionSettings settings = new ReactionSettings(true, true, false, 2.0, 40, true, 16.0, false, 24.0, true,
                18.0, true, true, 60, 30, true, 10.0);
        // With sensitivity 2.0 each bar is halved: 16 becomes 8, 24 becomes 12, 18 becomes 9.
        assertEquals(8.0, settings.threshold(Trigger.IMPACT));
        assertEquals(12.0, settings.threshold(Trigger.LANDING));
        assertEquals(9.0, settings.threshold(Trigger.KNOCKBACK));
        // The explosion threshold is Double.MAX_VALUE divided by the same sensitivity of 2.0.
        assertEquals(Double.MAX_VALUE / 2.0, settings.threshold(Trigger.EXPLOSION));
        assertTrue(settings.enabled(Trigger.IMPACT) && settings.enabled(Trigger.KNOCKBACK));
        // Landing is off by its own flag, and manual reports not enabled under these settings.
        assertFalse(settings.enabled(Trigger.LANDING) || settings.enabled(Trigger.MANUAL));
        ReactionSettings dull = new ReactionSettings(false, true, false, 0.0, 40, true, 16.0, true, 24.0, true, 18.0,
                true, true, 60, 30, true, 10.0);
        // Sensitivity 0.0 causes no division by zero: the impact bar of 16 comes out as 160, the
        // same as dividing by 0.1.
        assertEquals(160.0, dull.threshold(Trigger.IMPACT), 1e-9);
        // With the first field false, impact is off even though its own flag is on.
        assertFalse(dull.enabled(Trigger.IMPACT));
    }

    @Test
    void anUnknownTriggerNumberCountsAsManual() {
        assertEquals(Trigger.BUCKED, Trigger.byOrdinal(9));
        assertEquals(Trigger.MANUAL, Trigger.byOrdinal(10));
        // A negative number maps to MANUAL, as 10 does.
        assertEquals(Trigger.MANUAL, Trigger.byOrdinal(-1));
    }
}
