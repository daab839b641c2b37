// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest");
    private final InventoryView ownView = new InventoryView(new CraftingInventory(this), inventory, this, "Crafting");
    private InventoryView view;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final Map<Material, Long> cooldowns = new HashMap<>();

    protected HumanEntity(UUID id) { super(id, 20.0); }

    @Override public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    /**
     * The value is fixed at standing height; Paper lowers it while the player sneaks or swims.
     */
    @Override public double getEyeHeight() { return 1.62; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public InventoryView getOpenInventory() { return view == null ? ownView : view; }

    /**
     * No InventoryOpenEvent is fired, so nothing can cancel the opening, unlike Paper.
     */
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory, this.inventory, this, inventory.title());
        return view;
    }

    public void closeInventory() { view = null; }
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    /** Ticks left before the material can be used again. */
    public int getCooldown(Material material) {
        return (int) Math.max(0, cooldowns.getOrDefault(material, 0L) - Bukkit.getCurrentTick());
    }

    public void setCooldown(Material material, int ticks) { cooldowns.put(material, (long) Bukkit.getCurrentTick() + ticks); }
    public boolean hasCooldown(Material material) { return getCooldown(material) > 0; }
}
