// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Slots of item stacks. A stack put in is copied; a stack read out is the one kept (changing it changes the slot).
 * An air or zero-amount stack counts as empty.
 */
public class Inventory implements Iterable<ItemStack> {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }

    /** Host side: the title a view of this inventory shows. */
    public String title() { return title; }

    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    /** The slots that addItem fills and first / contains look at. */
    protected int storageSize() { return items.length; }

    public ItemStack[] getStorageContents() {
        ItemStack[] out = new ItemStack[storageSize()];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    public void clear() { java.util.Arrays.fill(items, null); }
    public void clear(int index) { items[index] = null; }

    /** Fills matching stacks, then empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack item = add[a];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            // Slots are capped only at the item's own max stack size; Paper also caps each slot at
            // the inventory's max stack size.
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(item) && slot.getAmount() < max) {
                    int moved = Math.min(amount, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (getItem(i) != null) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(amount, max));
                items[i] = put;
                amount -= put.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(a, rest);
            }
        }
        return left;
    }

    public int first(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) if (item.equals(getItem(i))) return i;
        return -1;
    }

    public int first(Material material) {
        for (int i = 0; i < storageSize(); i++) if (getItem(i) != null && getItem(i).getType() == material) return i;
        return -1;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    public boolean contains(Material material) { return first(material) >= 0; }
    public boolean isEmpty() { for (ItemStack i : getContents()) if (i != null) return false; return true; }

    public List<HumanEntity> getViewers() {
        List<HumanEntity> out = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getOpenInventory().getTopInventory() == this) out.add(p);
        return out;
    }

    @Override public java.util.Iterator<ItemStack> iterator() { return java.util.Arrays.asList(getContents()).iterator(); }
}
