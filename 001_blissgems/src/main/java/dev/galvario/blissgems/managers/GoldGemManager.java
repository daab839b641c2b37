/*
 * Keeps each player's Gold gem souls, awakened flag and moveset under their UUID in gold.yml, with
 * defaults of 0, false and 1. It also tells whether a player holds a gold gem item. The only
 * writer here is the admin command, which saves the file after a successful change and then
 * reports the current values; other code reads them through the getters.
 */
package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The Gold gem's souls, awakening and moveset per player ({@code <uuid>.souls|awakened|moveset} in
 * gold.yml), set only by {@code /bliss gold}.
 */
public final class GoldGemManager {

    private static final String USAGE = "§7/bliss gold <player> [souls <n>|awaken|moveset <1|2>]";

    private final BlissGems plugin;
    private final File file;
    private final YamlConfiguration data;

    public GoldGemManager(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "gold.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public int cachedSoulCount(UUID id) { return data.getInt(id + ".souls", 0); }
    public boolean isFullyAwakened(UUID id) { return data.getBoolean(id + ".awakened", false); }
    /** 1 unless set to 2. */
    public int getMoveset(UUID id) { return data.getInt(id + ".moveset", 1); }

    /** A gold gem of any tier in either hand. */
    public boolean holdsGoldGem(Player player) {
        // Checks only the two hands, not the rest of the inventory.
        return isGoldGem(player.getInventory().getItemInMainHand()) || isGoldGem(player.getInventory().getItemInOffHand());
    }

    public boolean isGoldGemInMainHand(Player player) {
        return isGoldGem(player.getInventory().getItemInMainHand());
    }

    private static boolean isGoldGem(ItemStack item) {
        String id = CustomItemManager.getIdByItem(item);
        // matches covers the whole id, so "gold_gem_t3" passes while "gold_gem_t" (no digits) and
        // "rose_gold_gem_t1" fail.
        return id != null && id.matches("gold_gem_t\\d+");
    }

    /** {@code /bliss gold <player> [souls <n>|awaken|moveset <1|2>]}; without an action it shows the values. */
    public void command(CommandSender sender, String[] args) {
        // args[0] is "gold". Bukkit.getPlayer looks up online players only, so an offline name
        // gets the usage text.
        Player target = args.length >= 2 ? Bukkit.getPlayer(args[1]) : null;
        String action = args.length >= 3 ? args[2].toLowerCase() : "";
        String value = args.length >= 4 ? args[3] : "";
        if (target == null) { sender.sendMessage(USAGE); return; }
        UUID id = target.getUniqueId();
        // The regex allows only digits, which excludes negatives, and at most 10 of them, so
        // parseLong cannot overflow. The bound then keeps parseInt safe: "4294967295" passes the
        // regex but fails the bound and falls through to usage.
        if (action.equals("souls") && value.matches("\\d{1,10}") && Long.parseLong(value) <= Integer.MAX_VALUE) data.set(id + ".souls", Integer.parseInt(value));
        else if (action.equals("awaken")) data.set(id + ".awakened", true);
        else if (action.equals("moveset") && value.matches("[12]")) data.set(id + ".moveset", Integer.parseInt(value));
        else if (!action.isEmpty()) { sender.sendMessage(USAGE); return; }
        // A bare "/bliss gold <player>" changes nothing, so it skips the save and only reports.
        if (!action.isEmpty()) {
            try { data.save(file); } catch (IOException e) { plugin.getLogger().warning("gold.yml: " + e.getMessage()); }
        }
        // The report is read back after any change, so it shows the stored result.
        sender.sendMessage("§6" + target.getName() + " §7- souls §f" + cachedSoulCount(id) + "§7, awakened §f"
                + (isFullyAwakened(id) ? "yes" : "no") + "§7, moveset §f" + getMoveset(id));
    }
}
