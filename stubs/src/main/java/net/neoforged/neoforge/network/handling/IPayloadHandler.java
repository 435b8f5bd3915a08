// Stand-in for NeoForge's IPayloadHandler: what handles a payload that arrived.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
