// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package standin.fabric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.Event;

/** An event kept as a list of listeners; its invoker is made from that list. */
public final class ListEvent<T> extends Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public ListEvent(Function<List<T>, T> invokerOf) {
        invoker = invokerOf.apply(listeners);
    }

    @Override
    public void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        listeners.add(listener);
    }
}
