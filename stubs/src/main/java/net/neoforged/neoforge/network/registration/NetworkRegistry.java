// Stand-in for NeoForge's NetworkRegistry: registered payloads, delivered through their codec next tick.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    /**
     * Version and optional are stored but never read here, whereas NeoForge compares them when a
     * connection is set up.
     */
    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, String version, boolean optional) {

        private byte[] encode(CustomPacketPayload payload) {
            ByteBuf bytes = Unpooled.buffer();
            @SuppressWarnings("unchecked")
            T typed = (T) payload;
            codec.encode(new FriendlyByteBuf(bytes), typed);
            return ByteBufUtil.getBytes(bytes);
        }

        private void handle(byte[] bytes, Player receiver) {
            ByteBuf source = Unpooled.wrappedBuffer(bytes);
            T payload = codec.decode(new FriendlyByteBuf(source));
            if (source.isReadable()) {
                throw new IllegalStateException(source.readableBytes() + " bytes of " + payload + " were left unread");
            }
            // The context here gives only the player, whereas NeoForge's also offers enqueueWork,
            // reply and disconnect.
            handler.handle(payload, () -> receiver);
        }
    }

    private record InFlight(Registration<?> registration, byte[] bytes, Player receiver) {
    }

    private static final Map<Identifier, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final List<InFlight> TO_SERVER = new ArrayList<>();
    private static final List<InFlight> TO_CLIENT = new ArrayList<>();

    static void register(CustomPacketPayload.Type<?> type, Registration<?> registration) {
        PAYLOADS.put(type.id(), registration);
    }

    public static Map<Identifier, Registration<?>> payloads() {
        return PAYLOADS;
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.containsKey(type.id());
    }

    /** Encodes the payload now; it reaches the receiver on the receiving side's next tick. */
    public static void send(CustomPacketPayload payload, Player receiver, boolean toServer) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException(payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        (toServer ? TO_SERVER : TO_CLIENT).add(new InFlight(registration, registration.encode(payload), receiver));
    }

    /** Hands every payload waiting for that side to its handler. */
    public static void deliver(boolean toServer) {
        List<InFlight> queue = toServer ? TO_SERVER : TO_CLIENT;
        List<InFlight> arrived = new ArrayList<>(queue);
        queue.clear();
        arrived.forEach(packet -> packet.registration.handle(packet.bytes, packet.receiver));
    }

    /** Drops what is on its way, as a closed connection does. */
    public static void clear() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }
}
