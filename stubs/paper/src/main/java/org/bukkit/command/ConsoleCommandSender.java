// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender { }
