package dev.galvario.blissgems.utils;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.api.GemDefinition;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The plug-in's own items, made by id. Each stack carries its id in its persistent data, so
 * clones and moved stacks keep it. Gem ids are {@code <gem>_gem_t<tier>} for every registered gem.
 */
public final class CustomItemManager {

    private static final Pattern GEM_ID = Pattern.compile("(.+)_gem_t(\\d+)");
    /** The look of a full gem; more energy looks the same. */
    public static final int FULL_ENERGY = 10;

    private static BlissGems plugin;
    private static NamespacedKey idKey;

    private CustomItemManager() {}

    /** Called once at enable, before any item is made. */
    public static void init(BlissGems blissGems) {
        plugin = blissGems;
        idKey = new NamespacedKey(blissGems, "item-id");
    }

    /** A fresh stack for this id, or null for an unknown id. Gems show the starting look of 5 energy. */
    public static ItemStack getItemById(String id) {
        return getItemById(id, 5);
    }

    /** A fresh stack for this id, a gem showing the look for this energy, or null for an unknown id. */
    public static ItemStack getItemById(String id, int energy) {
        if (id == null) return null;
        switch (id) {
            case "enchanted_obsidian": return make(id, Material.OBSIDIAN, "§5§lEnchanted Obsidian", 1001);
            case "gem_upgrader": return make(id, Material.NETHER_STAR, "§b§lGem Upgrader", 1002);
            case "restoration_book": return make(id, Material.BOOK, "§d§lRestoration Book", 1003);
            case "gem_trader": return make(id, Material.EMERALD, "§2§lGem Trader", 1004);
            case "mace_1": return make(id, Material.MACE, "§7Mace §fI", 1005);
            case "mace_limited": return make(id, Material.MACE, "§eLimited Mace", 1006);
            case "mace_3": return make(id, Material.MACE, "§7Mace §fIII", 1007);
            case "mega_mace": return make(id, Material.MACE, "§6§lMega Mace", 1008);
            default: break;
        }
        Matcher m = GEM_ID.matcher(id);
        GemDefinition gem = m.matches() ? plugin.getGemRegistry().getGem(m.group(1)) : null;
        if (gem == null) return null;
        ItemStack item = make(id, Material.AMETHYST_SHARD,
                gem.getColorCode() + "§l" + gem.getDisplayName() + " Gem §7(Tier " + m.group(2) + ")", 0);
        setEnergyLook(item, energy);
        return item;
    }

    private static ItemStack make(String id, Material material, String name, int modelData) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setCustomModelData(modelData);
        meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gives a gem stack the look for this energy (0 to 10): model data 1000 per registered gem in
     * order, 100 per tier, 1 per energy (fire, tier 2, 5 energy: 2205), and the energy in its lore.
     * The name is kept, so the vow's fire gem stays named.
     */
    public static void setEnergyLook(ItemStack item, int energy) {
        Matcher m = GEM_ID.matcher(String.valueOf(getIdByItem(item)));
        if (!m.matches()) return;
        int look = Math.max(0, Math.min(FULL_ENERGY, energy));
        int index = plugin.getGemRegistry().getIds().indexOf(m.group(1)) + 1;
        ItemMeta meta = item.getItemMeta();
        meta.setCustomModelData(index * 1000 + Integer.parseInt(m.group(2)) * 100 + look);
        meta.setLore(List.of("§7Energy: §b" + look));
        item.setItemMeta(meta);
    }

    /** The id stored on a stack, or null for plain items, null and air. */
    public static String getIdByItem(ItemStack item) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
    }

    public static boolean isMegaMace(ItemStack item) {
        return "mega_mace".equals(getIdByItem(item));
    }

    /** The tier 2 fire gem a Binding Vow hands out, named Binding Vow Fire Gem. */
    public static ItemStack createFireVowGem() {
        ItemStack item = getItemById(GemType.buildOraxenId(GemType.FIRE, 2));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(GemType.FIRE.getColor() + "§lBinding Vow Fire Gem");
        item.setItemMeta(meta);
        return item;
    }
}
