// Stand-in for NeoForge's ClientPlayerNetworkEvent: LoggingOut is posted as this client leaves a game.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
