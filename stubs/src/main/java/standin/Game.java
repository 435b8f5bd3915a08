// Stand-in for the game itself: a single-player game's integrated server and client in one process.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brarira.ragdollified.api.RagdollifiedApi;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;

public final class Game implements AutoCloseable {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final Minecraft client = Minecraft.getInstance();
    public final ClientLevel clientLevel = new ClientLevel(level);
    /** Whether the last frame drew the hand. */
    public boolean handShown = true;
    /** Each server player's entity on this client. */
    private final Map<ServerPlayer, Player> onClient = new LinkedHashMap<>();
    private final List<KeyMapping> pressed = new ArrayList<>();

    private Game() {
        ModLoader.resetConfigs();
        KeyMapping.releaseAll();
        client.level = clientLevel;
        client.options.setCameraType(CameraType.FIRST_PERSON);
        ServerLifecycleHooks.setCurrentServer(server);
    }

    /** Loads the mods, once per process, and starts a new game. */
    public static Game start() {
        ModLoader.load();
        return new Game();
    }

    /**
     * A player joins at this place: local is the player at this computer, modded whether their client has
     * the mod. Players within view of each other start to track each other.
     */
    public ServerPlayer join(boolean local, boolean modded, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level, new ServerGamePacketListenerImpl(modded));
        player.setPos(x, y, z);
        Player copy = local ? new LocalPlayer(clientLevel, player.getId(), player.getUUID())
                : new Player(clientLevel, player.getId(), player.getUUID());
        copy.setPos(x, y, z);
        if (copy instanceof LocalPlayer localPlayer) {
            player.connection.setClient(localPlayer);
            client.player = localPlayer;
        }
        onClient.put(player, copy);
        clientLevel.addFreshEntity(copy);
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ServerPlayer other : level.getChunkSource().chunkMap.getPlayers(player.chunkPosition(), false)) {
            if (other != player) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
        return player;
    }

    /** The player's entity on this client. */
    public @Nullable Player onClient(ServerPlayer player) {
        return onClient.get(player);
    }

    /** The player leaves: this client logs out first when it is theirs. */
    public void leave(ServerPlayer player) {
        if (player.connection.client() != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.player = null;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        level.removeEntity(player);
        clientLevel.removeEntity(onClient.remove(player));
    }

    /**
     * One tick: the server's, then the client's, which first hears the server's word (payloads, other
     * players' places, health and game modes), then moves its player, whose place reaches the server.
     */
    public void tick() {
        server.tickServer();
        onClient.forEach((player, copy) -> {
            if (!(copy instanceof LocalPlayer)) {
                copy.setPos(player.getX(), player.getY(), player.getZ());
            }
            copy.setHealth(player.getHealth());
            copy.setGameMode(player.gameMode());
        });
        NetworkRegistry.deliver(false);
        RagdollifiedApi.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        LocalPlayer player = client.player;
        if (player != null) {
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, player.input));
            player.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (player != null && client.player == player) {
            server.getPlayerList().getPlayer(player.getUUID()).setPos(player.getX(), player.getY(), player.getZ());
        }
        pressed.forEach(key -> key.setDown(false));
        pressed.clear();
        handShown = !NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Presses the key; it is let go after the next tick. */
    public void press(KeyMapping key) {
        key.setDown(true);
        pressed.add(key);
    }

    /** Clicks the attack or use key: true when it acts, false when a handler cancelled it. */
    public boolean click() {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered()).isCanceled();
    }

    /** Everyone leaves, this client's level unloads and the server stops. */
    @Override
    public void close() {
        new ArrayList<>(server.getPlayerList().getPlayers()).forEach(this::leave);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(clientLevel));
        client.level = null;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.setCurrentServer(null);
        NetworkRegistry.clear();
        RagdollifiedApi.clear();
    }
}
