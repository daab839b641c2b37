// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.fabricmc.fabric.api.event;

/** Listeners of one kind; {@link #invoker()} calls them all (the game calls it when the event happens). */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
