// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import standin.fabric.ListEvent;

public final class ClientTickEvents {
    /** Runs every registered listener at the end of each client tick, in or out of a world. */
    public static final Event<EndTick> END_CLIENT_TICK =
            new ListEvent<>(listeners -> client -> listeners.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
