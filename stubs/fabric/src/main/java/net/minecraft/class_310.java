// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.minecraft;

/** MinecraftClient. */
public class class_310 {
    /** player: null when not in a world. */
    public class_746 field_1724;
}
