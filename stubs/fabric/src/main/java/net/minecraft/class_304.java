// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.minecraft;

/** KeyBinding. */
public class class_304 {
    // The real fields are private; the stand-in's host (standin.fabric.Client) reads, presses and rebinds them.
    public final String translationKey;
    public final class_3675.class_307 type;
    public final String category;
    public int code;
    public int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** wasPressed: true while a counted press is left, using one up per call. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
