// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.minecraft;

/** ClientPlayerEntity. */
public class class_746 {
    /** networkHandler. */
    public final class_634 field_3944;

    public class_746(class_634 networkHandler) {
        this.field_3944 = networkHandler;
    }
}
