// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/** A material, an amount and a meta; getItemMeta hands out a copy, setItemMeta keeps a copy. */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** The kind of meta an item of this material carries. */
    private static ItemMeta newMeta(Material type) {
        // Besides armour, compass, potions and shulker boxes, every material gets a plain
        // ItemMeta, even player heads or books, which carry their own meta in Paper.
        String n = type.name();
        if (n.matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) return new ArmorMeta();
        if (type == Material.COMPASS) return new CompassMeta();
        if (n.endsWith("POTION")) return new PotionMeta();
        if (n.endsWith("SHULKER_BOX")) return new BlockStateMeta(type);
        return new ItemMeta();
    }

    private ItemMeta meta() {
        if (meta == null) meta = newMeta(type);
        return meta;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }

    public ItemMeta getItemMeta() { return type.isAir() ? null : meta().clone(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Any meta is kept and true returned; Paper returns false for a meta unfit for the
        // material.
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() { return meta != null && !meta.equals(newMeta(type)); }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public int getEnchantmentLevel(Enchantment e) { return meta == null ? 0 : meta.getEnchantLevel(e); }
    public boolean containsEnchantment(Enchantment e) { return getEnchantmentLevel(e) > 0; }
    public void addUnsafeEnchantment(Enchantment e, int level) { meta().addEnchant(e, level, true); }
    public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) { enchantments.forEach(this::addUnsafeEnchantment); }

    public void addEnchantment(Enchantment e, int level) {
        // Only the level range is checked; Paper also throws when the enchantment cannot apply to
        // this item.
        if (level < e.getStartLevel() || level > e.getMaxLevel()) throw new IllegalArgumentException("Enchantment level is either too low or too high");
        addUnsafeEnchantment(e, level);
    }

    public int removeEnchantment(Enchantment e) {
        int level = getEnchantmentLevel(e);
        if (meta != null) meta.removeEnchant(e);
        return level;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(hasItemMeta() ? meta : null, other.hasItemMeta() ? other.meta : null);
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && isSimilar(s) && s.amount == amount; }
    @Override public int hashCode() { return Objects.hash(type, amount, hasItemMeta() ? meta : null); }

    @Override public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
