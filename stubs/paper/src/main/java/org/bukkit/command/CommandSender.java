// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
}
