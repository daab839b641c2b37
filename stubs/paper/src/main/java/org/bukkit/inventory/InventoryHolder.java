// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
