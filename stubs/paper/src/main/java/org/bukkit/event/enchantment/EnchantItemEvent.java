// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, this stub keeps no enchanting table block, level cost or clicked button; it holds
 * only the item and the enchantments map.
 */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private final Player enchanter;
    private final ItemStack item;
    private final Map<Enchantment, Integer> enchantsToAdd;
    private boolean cancelled;

    /** {@code enchantsToAdd} must be mutable: it is kept, and handlers edit it. */
    public EnchantItemEvent(Player enchanter, InventoryView view, ItemStack item,
                            Map<Enchantment, Integer> enchantsToAdd) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.enchantsToAdd = enchantsToAdd;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public ItemStack getItem() {
        return item;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchantsToAdd;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
