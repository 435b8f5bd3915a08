// Stand-in for NeoForge's PayloadRegistrar: registers payloads with codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** The same registrar, for payloads a client or server without them may go without. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    /**
     * Registering an id a second time replaces the earlier registration, whereas NeoForge throws
     * on a duplicate.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, new NetworkRegistry.Registration<>(codec, handler, true, version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, new NetworkRegistry.Registration<>(codec, handler, false, version, optional));
        return this;
    }
}
