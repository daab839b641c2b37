// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item stack. */
public class Item extends Entity {
    private ItemStack stack;

    public ItemStack getItemStack() { return stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
}
