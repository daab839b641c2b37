package dev.galvario.blissgems.listeners;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;

/**
 * Mega Mace recipe: one copy of each of the three maces in a grid forges the Mega Mace,
 * inheriting the highest level of every enchantment found on them (above vanilla level caps).
 *
 * Two config gates:
 *  - mega-mace.enabled: when off, the recipe shows nothing.
 *  - mega-mace.max-crafts: how many may be forged, ever (-1 unlimited); the counter survives
 *    restarts in mega_mace.yml in the plugin's data folder.
 */
public class MegaMaceListener implements Listener {

    /**
     * Custom item ids of the three maces that make up the recipe. The set must exactly match what
     * a valid grid contains.
     */
    private static final Set<String> TRIAD = Set.of("mace_1", "mace_limited", "mace_3");

    private final BlissGems plugin;
    private final NamespacedKey key;
    private final File file;
    /**
     * Count loaded once at startup and kept in memory; the file only mirrors it.
     */
    private int crafted;

    public MegaMaceListener(BlissGems plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "mega_mace");
        this.file = new File(plugin.getDataFolder(), "mega_mace.yml");
        this.crafted = YamlConfiguration.loadConfiguration(file).getInt("crafted", 0);

        ItemStack mega = CustomItemManager.getItemById("mega_mace");
        // Skips registration when the key already exists, so registering twice can't clash.
        if (mega != null && Bukkit.getRecipe(key) == null) {
            ShapelessRecipe recipe = new ShapelessRecipe(key, mega);
            recipe.addIngredient(3, Material.MACE); // the exact maces are checked in onPrepare
            Bukkit.addRecipe(recipe);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepare(PrepareItemCraftEvent event) {
        if (!(event.getRecipe() instanceof Keyed keyed) || !key.equals(keyed.getKey())) {
            return;
        }
        CraftingInventory grid = event.getInventory();
        // Clearing first means every early return below leaves the output empty.
        grid.setResult(null);
        if (!plugin.getConfig().getBoolean("mega-mace.enabled", true)) {
            return;
        }

        Set<String> found = new HashSet<>();
        Map<Enchantment, Integer> best = new HashMap<>();
        for (ItemStack item : grid.getMatrix()) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            String id = CustomItemManager.getIdByItem(item);
            if (id == null || !TRIAD.contains(id) || !found.add(id)) {
                return; // a foreign item or a duplicate mace voids the recipe
            }
            for (Map.Entry<Enchantment, Integer> e : item.getEnchantments().entrySet()) {
                // Keeps the highest level of each enchantment. For example, Sharpness 3 and 5 give
                // 5.
                best.merge(e.getKey(), e.getValue(), Math::max);
            }
        }
        if (!found.equals(TRIAD)) {
            return; // not all three maces present
        }
        if (limitReached()) {
            event.getViewers().forEach(viewer -> viewer.sendMessage(
                "§cNo more Mega Maces can be forged on this server."));
            return;
        }

        ItemStack mega = CustomItemManager.getItemById("mega_mace");
        if (mega == null) {
            return;
        }
        // Unsafe, so merged levels above vanilla caps are kept.
        mega.addUnsafeEnchantments(best);
        grid.setResult(mega);
    }

    private boolean limitReached() {
        int max = plugin.getConfig().getInt("mega-mace.max-crafts", -1);
        // -1 means unlimited and 0 means none may be forged.
        return max >= 0 && crafted >= max;
    }

    private boolean isMegaCraft(CraftItemEvent event) {
        ItemStack result = event.getCurrentItem();
        return event.getRecipe() instanceof Keyed keyed
            && (key.equals(keyed.getKey()) && result != null && !result.getType().isAir());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!isMegaCraft(event)) {
            return;
        }
        // Checked again because another craft may have reached the limit while this grid was open.
        if (limitReached()) {
            event.setCancelled(true);
            event.getInventory().setResult(null);
        } else if (event.isShiftClick() && event.getWhoClicked().getInventory().firstEmpty() == -1) {
            event.setCancelled(true);
        }
    }

    /**
     * Only crafts that were not cancelled are counted, and a plain click with an item already on
     * the cursor takes nothing, so it isn't counted either.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrafted(CraftItemEvent event) {
        if (!isMegaCraft(event) || (!event.isShiftClick() && !event.getCursor().getType().isAir())) {
            return;
        }
        crafted++;
        YamlConfiguration data = new YamlConfiguration();
        data.set("crafted", crafted);
        try {
            data.save(file);
        } catch (IOException e) {
            // On failure, the in-memory count stays ahead of the file until the next save
            // succeeds.
            plugin.getLogger().warning("Could not save mega_mace.yml: " + e.getMessage());
        }
    }
}
