package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Each player's gem energy by UUID in energy.yml; a player with no entry has energy.starting. A
 * player kill pays the killer, and the Energy Games' double energy pays on top of this.
 */
public final class EnergyManager implements Listener {

    private final BlissGems plugin;
    private final File file;
    private final YamlConfiguration data;

    public EnergyManager(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "energy.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public int getEnergy(Player player) {
        return data.getInt(player.getUniqueId().toString(), plugin.getConfig().getInt("energy.starting", 5));
    }

    public void addEnergy(Player player, int amount) {
        setEnergy(player, getEnergy(player) + amount);
    }

    /** Takes energy away, never below 0. */
    public void removeEnergy(Player player, int amount) {
        setEnergy(player, Math.max(0, getEnergy(player) - amount));
    }

    private void setEnergy(Player player, int energy) {
        data.set(player.getUniqueId().toString(), energy);
        try { data.save(file); } catch (IOException e) { plugin.getLogger().warning("energy.yml: " + e.getMessage()); }
        // The carried gems show the new energy.
        plugin.getGemManager().updateGemTextures(player);
    }

    @EventHandler
    public void onKill(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer != null && !killer.equals(event.getEntity())) {
            addEnergy(killer, plugin.getConfigManager().getEnergyGainOnKill());
        }
    }
}
