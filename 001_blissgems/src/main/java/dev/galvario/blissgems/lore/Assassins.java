/*
 * Turns an online player into an Assassin from an admin command. handle checks the arguments and
 * the gem, then equips trimmed netherite armour and weapons, fills the ender chest, adds a
 * max-health modifier and gives a tier 2 gem through the plugin's gem manager. The health bonus is
 * tracked only by its namespaced key, so setHearts can find and remove that same modifier later.
 * The "off" choice undoes only that bonus and leaves the items and the gem in place.
 */
package dev.galvario.blissgems.lore;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Attributes;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public final class Assassins {

    /**
     * Heretic armour uses this one pattern on all four pieces, while auratus gives each piece its
     * own pattern.
     */
    private static final TrimPattern HERETIC_PATTERN = TrimPattern.SILENCE;

    /** The extra max health (ten hearts) an Assassin gains. */
    private static final double EXTRA_HEARTS = 20.0;

    /**
     * Combined with the plugin's namespace in the constructor to form the key that marks this
     * class's max-health modifier.
     */
    public static final String HEARTS_KEY = "assassin-hearts";

    private final BlissGems plugin;
    private final NamespacedKey heartsKey;

    public Assassins(BlissGems plugin) {
        this.plugin = plugin;
        this.heartsKey = new NamespacedKey(plugin, HEARTS_KEY);
    }

    /**
     * Sends a target to hunt with trimmed netherite gear, a stocked ender chest, an extra 10 hearts
     * and a tier 2 gem. {@code off} removes the extra hearts.
     */
    public void handle(Player sender, String[] args) {
        // args[1] is the target name and args[2] is the gem or "off"; args[0] is not read here.
        if (args.length < 3) {
            sender.sendMessage("§7/bliss assassin <player> <auratus|heretic|off>");
            return;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found.");
            return;
        }
        // Lower-casing makes the gem match case-insensitive and gives the lower-case id that is
        // passed on to the registry and the gem manager.
        String gem = args[2].toLowerCase();
        // "off" is handled before the gem check, so it works even when the addon gems are not
        // registered, and it strips only the health bonus.
        if (gem.equals("off")) {
            setHearts(target, false);
            sender.sendMessage("§7" + target.getName() + " is no longer an Assassin.");
            return;
        }
        if (!gem.equals("auratus") && !gem.equals("heretic")) {
            sender.sendMessage("§cThe gem has to be auratus or heretic.");
            return;
        }
        // Both gems come from the BlissMythics addon.
        if (plugin.getGemRegistry() == null || plugin.getGemRegistry().getGem(gem) == null) {
            sender.sendMessage("§cThe " + gem + " gem isn't registered - install the BlissMythics addon first.");
            return;
        }
        // The gear, ender chest and hearts come before the gem, and all of them run only after
        // every check above has passed.
        equip(target, gem);
        stockEnderChest(target);
        setHearts(target, true);
        plugin.getGemManager().giveGem(target, gem, 2);
        Bukkit.broadcastMessage("§4§l" + target.getName()
                + " §chas been sent by the Prophet. §7An Assassin walks among you.");
        sender.sendMessage("§a" + target.getName() + " is now an Assassin with the " + gem + " gem.");
    }

    private void equip(Player p, String gem) {
        PlayerInventory inv = p.getInventory();
        // The same level goes on all four armour pieces; the sword and axe get Sharpness 5
        // instead.
        int armorEnchant = 4; // Protection IV
        boolean auratus = gem.equals("auratus");
        TrimMaterial material = auratus ? TrimMaterial.GOLD : TrimMaterial.REDSTONE;
        // setHelmet and the other slot setters replace whatever the target was already wearing in
        // that slot.
        inv.setHelmet(trim(piece(Material.NETHERITE_HELMET, Enchantment.PROTECTION, armorEnchant),
                material, auratus ? TrimPattern.FLOW : HERETIC_PATTERN));
        inv.setChestplate(trim(piece(Material.NETHERITE_CHESTPLATE, Enchantment.PROTECTION, armorEnchant),
                material, auratus ? TrimPattern.BOLT : HERETIC_PATTERN));
        inv.setLeggings(trim(piece(Material.NETHERITE_LEGGINGS, Enchantment.PROTECTION, armorEnchant),
                material, auratus ? TrimPattern.EYE : HERETIC_PATTERN));
        inv.setBoots(trim(piece(Material.NETHERITE_BOOTS, Enchantment.PROTECTION, armorEnchant),
                material, auratus ? TrimPattern.SPIRE : HERETIC_PATTERN));

        inv.addItem(piece(Material.NETHERITE_SWORD, Enchantment.SHARPNESS, 5),
                piece(Material.NETHERITE_AXE, Enchantment.SHARPNESS, 5));
    }

    /** A piece with the given main enchant, Unbreaking III, Mending, Curse of Vanishing and lore. */
    private ItemStack piece(Material material, Enchantment main, int level) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The true flag lets addEnchant ignore the usual level limits and item restrictions.
        meta.addEnchant(main, level, true);
        meta.addEnchant(Enchantment.UNBREAKING, 3, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addEnchant(Enchantment.VANISHING_CURSE, 1, true);
        // Curse of Vanishing on every piece makes the gear disappear instead of dropping when the
        // wearer dies.
        meta.setLore(List.of("§8Sent by the Prophet."));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack trim(ItemStack armor, TrimMaterial material, TrimPattern pattern) {
        // An item whose meta is not ArmorMeta comes back unchanged.
        if (armor.getItemMeta() instanceof ArmorMeta meta) {
            meta.setTrim(new ArmorTrim(material, pattern));
            armor.setItemMeta(meta);
        }
        return armor;
    }

    private void stockEnderChest(Player p) {
        Inventory chest = p.getEnderChest();
        // Pearls, totems and experience bottles are split into several stacks because one stack
        // can't hold the total: pearls stack only to 16 and totems don't stack at all.
        chest.addItem(
                new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 8),
                new ItemStack(Material.GOLDEN_APPLE, 64),
                new ItemStack(Material.ENDER_PEARL, 16),
                new ItemStack(Material.ENDER_PEARL, 16),
                new ItemStack(Material.TOTEM_OF_UNDYING),
                new ItemStack(Material.TOTEM_OF_UNDYING),
                new ItemStack(Material.TOTEM_OF_UNDYING),
                new ItemStack(Material.WIND_CHARGE, 64),
                new ItemStack(Material.COBWEB, 64),
                new ItemStack(Material.EXPERIENCE_BOTTLE, 64),
                new ItemStack(Material.EXPERIENCE_BOTTLE, 64),
                new ItemStack(Material.COOKED_BEEF, 64),
                new ItemStack(Material.OBSIDIAN, 64),
                new ItemStack(Material.WATER_BUCKET));
    }

    private void setHearts(Player p, boolean on) {
        AttributeInstance attr = p.getAttribute(Attributes.maxHealth());
        if (attr == null) {
            return;
        }
        // Iterates over a copy because removeModifier changes the live collection. Removing every
        // modifier with this key first means repeated grants still add only one +20 bonus.
        for (AttributeModifier m : new ArrayList<>(attr.getModifiers())) {
            if (heartsKey.equals(m.getKey())) {
                attr.removeModifier(m);
            }
        }
        if (on) {
            attr.addModifier(new AttributeModifier(heartsKey, EXTRA_HEARTS,
                    AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
            // Sets health to the new maximum, so becoming an Assassin also heals the player fully.
            p.setHealth(attr.getValue());
        } else if (p.getHealth() > attr.getValue()) {
            p.setHealth(attr.getValue());
        }
    }
}
