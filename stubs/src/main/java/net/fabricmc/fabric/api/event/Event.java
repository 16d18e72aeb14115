// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners in registration order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return List.copyOf(listeners);
    }

    /** Registers a listener in a named phase; this host calls every phase in registration order. */
    public void register(net.minecraft.resources.Identifier phase, T listener) {
        listeners.add(listener);
    }
}
