// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {
    private final CraftingInventory matrix;
    private final boolean repair;

    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
        this.matrix = what;
        this.repair = isRepair;
    }

    public Recipe getRecipe() {
        return matrix.getRecipe();
    }

    @Override
    public CraftingInventory getInventory() {
        return matrix;
    }

    public boolean isRepair() {
        return repair;
    }
}
