// Stand-in for NeoForge's RenderHandEvent, posted each frame before the hand is drawn; cancelled, it is not.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderHandEvent extends Event implements ICancellableEvent {
}
