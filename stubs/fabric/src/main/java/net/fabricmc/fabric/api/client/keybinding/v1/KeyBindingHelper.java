// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import standin.fabric.Client;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Adds the binding to the game's key bindings (the Controls menu) and returns it. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return Client.register(keyBinding);
    }
}
