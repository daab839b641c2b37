package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.CustomItemManager;
import dev.galvario.blissgems.utils.GemType;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Which gem each player has active: the gem item they carry, else their Binding Vow's gem. It is
 * worked out again each time it is asked for, so a gem given, picked up, dropped or moved during play
 * counts at once.
 */
public final class GemManager {

    private final BlissGems plugin;

    public GemManager(BlissGems plugin) {
        this.plugin = plugin;
    }

    /** The built-in gem with this id in any case, or null. */
    public static GemType builtInType(String id) {
        for (GemType t : GemType.values()) if (t.getId().equalsIgnoreCase(id)) return t;
        return null;
    }

    /**
     * Works the player's active gem out: the item id of a carried gem, else of the vow's gem, for
     * example "fire_gem_t2"; null without either.
     */
    public String updateActiveGem(Player player) {
        ItemStack gem = findGemInInventory(player);
        return gem != null ? CustomItemManager.getIdByItem(gem) : plugin.getBindingVows().vowItemId(player);
    }

    public boolean hasActiveGem(Player player) {
        return updateActiveGem(player) != null;
    }

    /** The active gem's id, for example "fire" or "gold", or null. */
    public String getGemId(Player player) {
        String item = updateActiveGem(player);
        return item == null ? null : item.substring(0, item.lastIndexOf("_gem_t"));
    }

    /** The first gem item in the off hand, the main hand, then the rest of the inventory, or null. */
    public ItemStack findGemInInventory(Player player) {
        PlayerInventory inv = player.getInventory();
        if (isGem(inv.getItemInOffHand())) return inv.getItemInOffHand();
        if (isGem(inv.getItemInMainHand())) return inv.getItemInMainHand();
        for (ItemStack item : inv.getContents()) if (isGem(item)) return item;
        return null;
    }

    /** A gem item of any gem and tier. */
    private static boolean isGem(ItemStack item) {
        String id = CustomItemManager.getIdByItem(item);
        return id != null && id.matches(".+_gem_t\\d+");
    }

    /** Every registered gem id. */
    public List<String> getAvailableGemIds() {
        return plugin.getGemRegistry().getIds();
    }

    public String getGemDisplayName(String id) {
        return plugin.getGemRegistry().getGem(id).getDisplayName();
    }

    public String getGemColorCode(String id) {
        return plugin.getGemRegistry().getGem(id).getColorCode();
    }

    /** Replaces every gem the player carries with this gem at this tier. */
    public void giveGem(Player player, String id, int tier) {
        PlayerInventory inv = player.getInventory();
        ItemStack[] contents = inv.getContents();
        // The contents include the armour and off-hand slots.
        for (int i = 0; i < contents.length; i++) if (isGem(contents[i])) inv.setItem(i, null);
        ItemStack gem = CustomItemManager.getItemById(id + "_gem_t" + tier, plugin.getEnergyManager().getEnergy(player));
        for (ItemStack left : inv.addItem(gem).values()) player.getWorld().dropItemNaturally(player.getLocation(), left);
    }

    /**
     * Carried gems show the player's energy, or full energy while the Energy Games hide gem stages.
     */
    public void updateGemTextures(Player player) {
        int energy = plugin.getEventGames().hidesGemStages()
                ? CustomItemManager.FULL_ENERGY : plugin.getEnergyManager().getEnergy(player);
        PlayerInventory inv = player.getInventory();
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (!isGem(contents[i])) continue;
            CustomItemManager.setEnergyLook(contents[i], energy);
            inv.setItem(i, contents[i]);
        }
    }
}
