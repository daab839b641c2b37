// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** Slots 0-35 storage (0-8 the hotbar), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(HumanEntity holder) { super(holder, 41, "Inventory"); }

    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    @Override protected int storageSize() { return 36; }

    private ItemStack orAir(int slot) { return getItem(slot) == null ? new ItemStack(Material.AIR) : getItem(slot); }

    public int getHeldItemSlot() { return heldItemSlot; }
    /**
     * Any slot number is kept; Paper throws IllegalArgumentException for a slot outside 0-8.
     */
    public void setHeldItemSlot(int slot) { heldItemSlot = slot; }
    public ItemStack getItemInMainHand() { return orAir(heldItemSlot); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(40); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    public ItemStack getBoots() { return getItem(36); }
    public void setBoots(ItemStack item) { setItem(36, item); }
    public ItemStack getLeggings() { return getItem(37); }
    public void setLeggings(ItemStack item) { setItem(37, item); }
    public ItemStack getChestplate() { return getItem(38); }
    public void setChestplate(ItemStack item) { setItem(38, item); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack item) { setItem(39, item); }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() { return new ItemStack[]{getItem(36), getItem(37), getItem(38), getItem(39)}; }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) setItem(36 + i, i < items.length ? items[i] : null);
    }
}
