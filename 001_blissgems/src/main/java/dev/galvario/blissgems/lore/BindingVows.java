/*
 * Holds admin-granted vows in two in-memory collections: one gem vow per player, and a set of EMP
 * vow holders. Both are read from YAML once in the constructor and written back whole by save
 * after each change. Other code calls vow, vowItemId and firesFrom to decide whether an
 * empty-handed player may cast a gem's powers as that gem's tier 2 item. command handles the
 * "/bliss vow" subcommands and calls updateActiveGem after gem-vow changes so the player's active
 * gem is re-evaluated. The quakitus choice stores nothing here and instead swaps a Fire vow gem
 * item into the inventory.
 */
package dev.galvario.blissgems.lore;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.managers.GemManager;
import dev.galvario.blissgems.utils.CustomItemManager;
import dev.galvario.blissgems.utils.GemType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Binding Vows: admin-granted bonds to a gem's powers without holding the gem, saved in
 * binding_vows.yml.
 */
public final class BindingVows {

    private final BlissGems plugin;
    /**
     * Lives in the plugin data folder; a missing file loads as an empty configuration, so the
     * first start has no vows.
     */
    private final File file;
    /** Per-player gem vows. */
    private final Map<UUID, GemType> vows = new HashMap<>();
    /** Players holding the EMP vow. */
    private final Set<UUID> empVows = new HashSet<>();
    /**
     * EMP holders are saved as a list under this key; every other top-level key in the file is a
     * player UUID mapped to a gem id.
     */
    private static final String EMP_SECTION = "emp-vows";

    public BindingVows(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "binding_vows.yml");
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        for (String raw : y.getStringList(EMP_SECTION)) {
            empVows.add(UUID.fromString(raw));
        }
        for (String key : y.getKeys(false)) {
            if (key.equals(EMP_SECTION)) {
                continue;
            }
            // builtInType returns null for unrecognised ids, and those entries are skipped, so
            // only built-in gem types become vows.
            GemType type = GemManager.builtInType(y.getString(key));
            if (type != null) {
                vows.put(UUID.fromString(key), type);
            }
        }
    }

    /** The player's vowed gem power, or null. */
    public GemType vow(Player player) {
        return player == null ? null : vows.get(player.getUniqueId());
    }

    /** The player holds the EMP vow. */
    public boolean hasEmpVow(Player player) {
        return player != null && empVows.contains(player.getUniqueId());
    }

    /** The tier 2 gem id the player's vow casts as, or null. */
    public String vowItemId(Player player) {
        GemType type = vow(player);
        // Always asks for tier 2, whatever gem the player actually holds.
        return type == null ? null : GemType.buildOraxenId(type, 2);
    }

    /** True when the player can use the vow: a vow exists and the main hand is empty. */
    public boolean firesFrom(Player player, ItemStack mainHand) {
        // Only gem vows count here, so an EMP vow alone returns false. Both null and air count as
        // an empty main hand.
        return vow(player) != null && (mainHand == null || mainHand.getType().isAir());
    }

    public void command(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§7/bliss vow <player> <gem|quakitus|emp|off>");
            return;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found.");
            return;
        }
        // The three keywords are checked before the gem lookup, so they take priority over any gem
        // name.
        if (args[2].equalsIgnoreCase("quakitus")) {
            bindFireGem(sender, target);
            return;
        }
        if (args[2].equalsIgnoreCase("emp")) {
            // EMP vows are independent of gem vows: adding one leaves any gem vow in place, and no
            // active-gem update is made.
            empVows.add(target.getUniqueId());
            save();
            sender.sendMessage("§a" + target.getName() + " now holds the EMP.");
            created(target);
            target.sendMessage("§5§l✦ Binding Vow §d- you hold an EMP (/bliss emp, or sneak + F with both hands empty).");
            return;
        }
        if (args[2].equalsIgnoreCase("off")) {
            // Clears both kinds of vow, but leaves any Fire vow gem item given through quakitus in
            // the inventory.
            vows.remove(target.getUniqueId());
            empVows.remove(target.getUniqueId());
            save();
            plugin.getGemManager().updateActiveGem(target);
            sender.sendMessage("§7" + target.getName() + "'s Binding Vow is broken.");
            target.sendMessage("§5§oYour Binding Vow is broken.");
            return;
        }
        GemType type = GemManager.builtInType(args[2]);
        if (type == null) {
            sender.sendMessage("§cUnknown gem: " + args[2]);
            return;
        }
        // put replaces any earlier gem vow, so a player holds at most one.
        vows.put(target.getUniqueId(), type);
        save();
        plugin.getGemManager().updateActiveGem(target);
        sender.sendMessage("§a" + target.getName() + " is bound to the "
                + type.getDisplayName() + " gem's powers.");
        created(target);
        target.sendMessage(type.getColor() + "§l✦ Binding Vow §7- the " + type.getDisplayName()
                + " gem's powers are yours, no gem needed. Use them with an empty hand (F works as a right click in the air).");
    }

    /**
     * Puts the Binding Vow Fire Gem in place of the gem the target carries, or in the off hand or
     * inventory when there is none; items that don't fit are dropped.
     */
    private void bindFireGem(CommandSender sender, Player target) {
        ItemStack vowGem = CustomItemManager.createFireVowGem();
        ItemStack current = plugin.getGemManager().findGemInInventory(target);
        PlayerInventory inv = target.getInventory();
        // When the found gem is the off-hand item, the off hand is swapped directly. Otherwise
        // first looks up a slot holding an equal stack, and that slot is overwritten, so the old
        // gem is replaced rather than returned.
        if (current != null && current.equals(inv.getItemInOffHand())) {
            inv.setItemInOffHand(vowGem);
        } else {
            int slot = current == null ? -1 : inv.first(current);
            if (slot >= 0) {
                inv.setItem(slot, vowGem);
            } else if (inv.getItemInOffHand().getType().isAir()) {
                inv.setItemInOffHand(vowGem);
            } else {
                // addItem returns whatever did not fit, and that is dropped at the target's feet.
                inv.addItem(vowGem).values().forEach(
                        left -> target.getWorld().dropItem(target.getLocation(), left));
            }
        }
        plugin.getGemManager().updateActiveGem(target);
        sender.sendMessage("§a" + target.getName() + " now holds the Binding Vow Fire Gem.");
        created(target);
        target.sendMessage("§5§l✦ Binding Vow §d- your Fire Gem keeps only its fireball and Fire Resistance.");
    }

    private static void created(Player target) {
        // The title is empty and the text goes in the subtitle; it fades in over 10 ticks, stays
        // 70 and fades out over 20.
        target.sendTitle("", "§fBINDING VOW §aCREATED", 10, 70, 20);
        target.playSound(target.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 0.6f, 1.2f);
    }

    private void save() {
        // Builds a fresh configuration from the collections so removed vows also vanish from the
        // file. A failed write is only logged, and the in-memory vows stay as they are.
        YamlConfiguration y = new YamlConfiguration();
        for (Map.Entry<UUID, GemType> e : vows.entrySet()) {
            y.set(e.getKey().toString(), e.getValue().getId());
        }
        y.set(EMP_SECTION, empVows.stream().map(UUID::toString).toList());
        try {
            y.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("binding_vows.yml: " + e.getMessage());
        }
    }
}
