// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    /**
     * Hands back the stored stack itself, so changing it changes the slot; Paper returns a copy.
     */
    public ItemStack getItem(EquipmentSlot slot) { return items.getOrDefault(slot, new ItemStack(org.bukkit.Material.AIR)); }
    public void setItem(EquipmentSlot slot, ItemStack item) { items.put(slot, item == null ? null : item.clone()); }
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
    public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
    public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
    public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085f); }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
}
