// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.minecraft;

/** InputUtil. */
public class class_3675 {
    /** InputUtil.Type: field_1668 is KEYSYM (a keyboard key by its GLFW key code). */
    public enum class_307 {
        field_1668
    }
}
