// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.advancement.Advancement;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.paper.StandIn;

public final class Bukkit {
    private Bukkit() { }

    public static Server getServer() { return StandIn.get(); }
    public static PluginManager getPluginManager() { return StandIn.get().getPluginManager(); }
    public static BukkitScheduler getScheduler() { return StandIn.get().getScheduler(); }
    public static int getCurrentTick() { return (int) StandIn.get().currentTick(); }
    public static Collection<? extends Player> getOnlinePlayers() { return StandIn.get().getOnlinePlayers(); }
    public static List<World> getWorlds() { return StandIn.get().getWorlds(); }
    public static World getWorld(String name) { return StandIn.get().getWorld(name); }
    public static int broadcastMessage(String message) { return StandIn.get().broadcastMessage(message); }
    public static Player getPlayer(String name) { return StandIn.get().getPlayer(name); }
    public static Player getPlayerExact(String name) { return StandIn.get().getPlayerExact(name); }

    public static Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return StandIn.get().getOfflinePlayer(id); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new BossBar(title, color, style, flags);
    }

    public static ScoreboardManager getScoreboardManager() { return StandIn.get().scoreboards(); }
    public static Recipe getRecipe(NamespacedKey key) { return StandIn.get().recipes().get(key); }

    public static boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (StandIn.get().recipes().containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        StandIn.get().recipes().put(key, recipe);
        return true;
    }

    public static Advancement getAdvancement(NamespacedKey key) { return StandIn.get().advancements().get(key); }
    public static UnsafeValues getUnsafe() { return StandIn.get().unsafe(); }
}
