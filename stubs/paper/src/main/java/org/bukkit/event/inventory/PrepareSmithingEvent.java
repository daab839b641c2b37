// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareSmithingEvent extends PrepareInventoryResultEvent {
    public PrepareSmithingEvent(InventoryView inventory, ItemStack result) {
        super(inventory, result);
    }
}
