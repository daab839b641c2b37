package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;

import org.bukkit.ChatColor;

/** Reads messages and a few values from the config; every call reads it afresh. */
public final class ConfigManager {

    private final BlissGems plugin;

    public ConfigManager(BlissGems plugin) {
        this.plugin = plugin;
    }

    /**
     * The message at {@code messages.<key>} with & colours, and each {@code {name}} replaced by the
     * value after it, e.g. {@code getFormattedMessage("trade-cooldown", "seconds", 30)}. Null when
     * the key is missing.
     */
    public String getFormattedMessage(String key, Object... placeholders) {
        String message = plugin.getConfig().getString("messages." + key);
        if (message == null) return null;
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace("{" + placeholders[i] + "}", String.valueOf(placeholders[i + 1]));
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /** Energy a killer gains for a player kill. */
    public int getEnergyGainOnKill() {
        return plugin.getConfig().getInt("energy.gain-on-kill", 1);
    }
}
