// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
