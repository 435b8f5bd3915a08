// Stand-in for NeoForge's InputEvent: a cancelled InteractionKeyMappingTriggered stops the key's action.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        /** The stand-in draws no arm, so there is no swing to hold back. */
        public void setSwingHand(boolean swingHand) {
        }
    }
}
