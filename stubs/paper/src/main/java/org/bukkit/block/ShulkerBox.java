// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ShulkerBox extends BlockState {
    private final Inventory inventory = new Inventory(null, 27, "Shulker Box");

    public ShulkerBox(Block block, Material type) { super(block, type); }

    public Inventory getInventory() { return inventory; }

    @Override public BlockState copy() {
        ShulkerBox copy = new ShulkerBox(getBlock(), getType());
        for (int i = 0; i < 27; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) copy.inventory.setItem(i, item);
        }
        return copy;
    }
}
