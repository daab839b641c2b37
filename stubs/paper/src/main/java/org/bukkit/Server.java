// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Collection<? extends Player> getOnlinePlayers();
    List<World> getWorlds();
    World getWorld(String name);
    int broadcastMessage(String message);
    Player getPlayer(String name);
    Player getPlayerExact(String name);
}
