/*
 * Keeps, for each player, a list of the UUIDs of players they trust in trusted.yml. /bliss trust
 * flips one entry and saves. Trust is one-way: A trusting B says nothing about B trusting A.
 */
package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Whom each player trusts; their abilities spare trusted players. Owner UUID → UUIDs in trusted.yml. */
public final class TrustedPlayersManager {

    private final BlissGems plugin;
    private final File file;
    private final YamlConfiguration data;

    public TrustedPlayersManager(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "trusted.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isTrusted(Player owner, Player other) {
        // Reads only the owner's list.
        return data.getStringList(owner.getUniqueId().toString()).contains(other.getUniqueId().toString());
    }

    /** {@code /bliss trust <player>}: trusts the player, or stops trusting them. */
    public void command(Player owner, String[] args) {
        // Only online players can be named; anyone else gets the usage line.
        Player other = args.length >= 2 ? Bukkit.getPlayer(args[1]) : null;
        if (other == null) {
            owner.sendMessage("§7/bliss trust <player>");
            return;
        }
        List<String> list = data.getStringList(owner.getUniqueId().toString());
        // remove returns true when the UUID was present, so trust becomes false; when it was
        // absent, trust is true and the UUID is added. Running the same command twice therefore
        // restores the starting state.
        boolean trust = !list.remove(other.getUniqueId().toString());
        if (trust) list.add(other.getUniqueId().toString());
        data.set(owner.getUniqueId().toString(), list);
        // A failed save is logged; the toggle stays in memory and the player is told as usual.
        try { data.save(file); } catch (IOException e) { plugin.getLogger().warning("trusted.yml: " + e.getMessage()); }
        owner.sendMessage(trust ? "§aYou now trust " + other.getName() + "." : "§7You no longer trust " + other.getName() + ".");
    }
}
