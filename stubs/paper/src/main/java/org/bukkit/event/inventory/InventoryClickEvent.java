// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots number the top inventory first, then the bottom one; for a bottom slot,
 * {@link #getSlot()} is the raw slot minus the top inventory's size.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < getView().getTopInventory().getSize()
                ? getView().getTopInventory() : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public void setCurrentItem(ItemStack stack) {
        Inventory clicked = getClickedInventory();
        if (clicked != null) {
            clicked.setItem(getSlot(), stack);
        }
    }

    /** What the player held on the cursor when clicking (AIR for nothing). */
    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
