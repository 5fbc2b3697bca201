// Stand-in for Fabric API's Event (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of one event, called in the order they registered. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners; the host calls each when the event happens. */
    public List<T> listeners() {
        return listeners;
    }
}
