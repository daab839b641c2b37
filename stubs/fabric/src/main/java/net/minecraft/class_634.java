// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ClientPlayNetworkHandler. */
public class class_634 {
    /** Commands sent to the server, oldest first, without the slash. */
    public final List<String> sent = new ArrayList<>();

    /** sendChatCommand: sends a command (given without its leading slash) to the server; printed as /command. */
    public void method_45730(String command) {
        sent.add(command);
        System.out.println("/" + command);
    }
}
