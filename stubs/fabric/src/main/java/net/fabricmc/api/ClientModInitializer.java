// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.fabricmc.api;

/** A mod's `client` entrypoint, named in its fabric.mod.json. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
