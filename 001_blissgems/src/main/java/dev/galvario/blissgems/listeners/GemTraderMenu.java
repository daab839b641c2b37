/*
 * Runs a chest menu where a player with an active gem narrows down which other gem types a trade
 * may roll into, then rolls one at random. open builds a fresh Holder with the candidate ids,
 * which are every available gem except the player's current one, capped at MAX_GEMS. It then
 * renders one icon per id and a trade button in the last slot. onClick toggles ids in the Holder's
 * disabled set and re-renders, or schedules roll for the next tick. roll checks the held trader
 * item, the cooldown and the energy, picks from what is left, and charges energy only if
 * GemInteractListener.tradeGem returns true and the cost is positive.
 */
package dev.galvario.blissgems.listeners;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.CustomItemManager;
import dev.galvario.blissgems.utils.GemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gem Trader GUI: click gem icons to take them out of the pool, click the trade item to
 * roll one of what's left - for a configurable energy cost per disabled gem. The trades
 * themselves (and the cooldown) live in {@link GemInteractListener}.
 */
public final class GemTraderMenu implements Listener {

    /**
     * Leaves the 54th slot of the largest chest free for the trade button: 53 options give (53 / 9
     * + 1) * 9 = 54 slots, so the button sits at 53 and the icons fill 0 to 52.
     */
    private static final int MAX_GEMS = 53; // first 53 slots of the menu hold gems
    /**
     * Base value to which icon adds the GemType ordinal, giving each gem type its own model number
     * for its taken-out icon.
     */
    private static final int DISABLED_MODEL_DATA = 6001;

    private final BlissGems plugin;
    private final GemInteractListener trades;

    public GemTraderMenu(BlissGems plugin, GemInteractListener trades) {
        this.plugin = plugin;
        this.trades = trades;
    }

    /**
     * The holder is how the click and drag handlers recognise this menu. A new one is made on each
     * open, so every pool belongs to one player and one opening.
     */
    private static final class Holder implements InventoryHolder {
        final List<String> options = new ArrayList<>();
        final Set<String> disabled = new HashSet<>();
        /**
         * Assigned after construction because Bukkit.createInventory needs the holder first.
         */
        Inventory inv;
        /**
         * Always size - 1, the last slot of the inventory.
         */
        int rollSlot;

        @Override
        public Inventory getInventory() {
            return inv;
        }
    }

    /** Opens the trader GUI; does nothing if the menu is turned off in the config. */
    public void open(Player player) {
        if (!plugin.getConfig().getBoolean("trader.pick-menu", true)) {
            return;
        }
        if (!plugin.getGemManager().hasActiveGem(player)) {
            String noGem = plugin.getConfigManager().getFormattedMessage("no-gem");
            if (noGem != null && !noGem.isEmpty()) {
                player.sendMessage(noGem);
            }
            return;
        }

        Holder holder = new Holder();
        String excluded = plugin.getGemManager().getGemId(player);
        for (String id : plugin.getGemManager().getAvailableGemIds()) {
            if (!id.equals(excluded) && holder.options.size() < MAX_GEMS) {
                holder.options.add(id);
            }
        }
        if (holder.options.isEmpty()) {
            player.sendMessage("§cNo other gem types available!");
            return;
        }

        // Always leaves at least one slot after the icons: 4 options give 9 slots with the button
        // at 8, and 9 options give 18 slots with the button at 17.
        int size = Math.min(54, (holder.options.size() / 9 + 1) * 9);
        holder.rollSlot = size - 1;
        holder.inv = Bukkit.createInventory(holder, size, "§2§lGem Trader §8- pick your pool");
        render(player, holder);
        player.openInventory(holder.inv);
        player.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 0.8f, 1.3f);
    }

    /** Energy cost of rolling the current pool: the configured amount per excluded gem. */
    private int cost(Holder holder) {
        return holder.disabled.size()
            * plugin.getConfig().getInt("trader.pick-energy-per-gem", 1);
    }

    private void render(Player player, Holder holder) {
        Inventory inv = holder.inv;
        inv.clear();
        for (int i = 0; i < holder.options.size(); i++) {
            String id = holder.options.get(i);
            inv.setItem(i, icon(id, !holder.disabled.contains(id)));
        }

        // The button is green only when cost < energy, the same rule roll enforces, since energy
        // minus cost must stay at least 1.
        int cost = cost(holder);
        int energy = plugin.getEnergyManager().getEnergy(player);
        int left = holder.options.size() - holder.disabled.size();
        ItemStack roll = new ItemStack(cost < energy
            ? Material.EMERALD_BLOCK : Material.REDSTONE_BLOCK);
        ItemMeta meta = roll.getItemMeta();
        meta.setDisplayName("§a§lTrade");
        meta.setLore(List.of(
            "§7Rolls one of the §f" + left + "§7 gem(s) still in the pool.",
            "§7Cost: §b" + cost + " energy §8(you have " + energy + ")",
            "",
            "§8Click gems to take them out of the pool."));
        roll.setItemMeta(meta);
        inv.setItem(holder.rollSlot, roll);
    }

    /**
     * Gem icon: the real tier-1 gem item in the pool, its disabled model variant when
     * excluded, and a gray pane when no gem item is available.
     */
    private ItemStack icon(String gemId, boolean inPool) {
        ItemStack gem = CustomItemManager.getItemById(gemId + "_gem_t1", 5);
        GemType type = GemType.fromOraxenId(gemId + "_gem_t1");
        // A taken-out gem keeps its item look only when both the item and its GemType resolve.
        // Otherwise it falls back to the gray pane.
        boolean tinted = !inPool && type != null && gem != null;

        // An in-pool gem with no resolvable item also shows as a pane.
        ItemStack icon = new ItemStack((inPool || tinted) && gem != null
            ? gem.getType() : Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = icon.getItemMeta();
        ItemMeta source = gem != null ? gem.getItemMeta() : null;
        if (inPool && source != null && source.hasCustomModelData()) {
            meta.setCustomModelData(source.getCustomModelData());
        }
        if (tinted) {
            meta.setCustomModelData(DISABLED_MODEL_DATA + type.ordinal());
        }

        String name = plugin.getGemManager().getGemColorCode(gemId) + "§l"
            + plugin.getGemManager().getGemDisplayName(gemId);
        meta.setDisplayName(inPool ? name : "§8§m" + plugin.getGemManager().getGemDisplayName(gemId));
        meta.setLore(List.of(inPool
            ? "§aIn the pool §8- click to take out"
            : "§cTaken out §8- click to put back"));
        icon.setItemMeta(meta);
        return icon;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        // Checks the top inventory, so clicks in the player's own inventory are cancelled too
        // while this menu is open.
        if (!(event.getView().getTopInventory().getHolder() instanceof Holder holder)) {
            return;
        }
        event.setCancelled(true);
        // Only clicks inside the menu itself go on to toggle or roll.
        if (!(event.getWhoClicked() instanceof Player player)
                || event.getClickedInventory() != holder.inv) {
            return;
        }
        // Raw slots of the top inventory start at 0, so the slot number doubles as the index into
        // options.
        int slot = event.getRawSlot();

        if (slot < holder.options.size()) {
            String id = holder.options.get(slot);
            // If remove returns false, the gem was still in the pool and is being taken out. With
            // 3 options and 2 already out, 3 - 2 = 1 is left, so the request is refused. This
            // keeps roll's pool non-empty, so nextInt always gets a positive bound.
            if (!holder.disabled.remove(id)) {
                if (holder.options.size() - holder.disabled.size() <= 1) {
                    player.sendMessage("§cAt least one gem has to stay in the pool.");
                    return;
                }
                holder.disabled.add(id);
            }
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.4f);
            render(player, holder);
            return;
        }

        // Clicks on empty slots between the icons and the button do nothing.
        if (slot == holder.rollSlot) {
            // On the next tick, because the roll closes the menu and changes the held item, which
            // is not allowed inside a click.
            Bukkit.getScheduler().runTask(plugin, () -> roll(player, holder));
        }
    }

    private void roll(Player player, Holder holder) {
        // Re-read when the task runs, so the check covers what the player holds at roll time, not
        // at click time.
        ItemStack trader = player.getInventory().getItemInMainHand();
        if (!"gem_trader".equals(CustomItemManager.getIdByItem(trader))) {
            player.sendMessage("§cHold the Gem Trader in your main hand.");
            return;
        }
        int wait = trades.traderSecondsLeft(player);
        if (wait > 0) {
            String msg = plugin.getConfigManager().getFormattedMessage("trade-cooldown",
                "seconds", wait);
            if (msg != null && !msg.isEmpty()) {
                player.sendMessage(msg);
            }
            return;
        }

        int cost = cost(holder);
        // Energy 5 with cost 4 leaves 1, which is allowed; a cost of 5 would leave 0, which is
        // refused.
        if (plugin.getEnergyManager().getEnergy(player) - cost < 1) {
            player.sendMessage("§cNot enough energy: this pool costs " + cost
                + " and you can't go below 1.");
            return;
        }

        // Works on a copy, so the order of options used for slot lookup stays unchanged.
        List<String> pool = new ArrayList<>(holder.options);
        pool.removeAll(holder.disabled);
        String pick = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));

        player.closeInventory();
        // Energy is taken only after a successful trade, so a failed trade costs nothing. A pool
        // with nothing taken out costs 0 and prints no message.
        if (trades.tradeGem(player, trader, pick) && cost > 0) {
            plugin.getEnergyManager().removeEnergy(player, cost);
            player.sendMessage("§7The trade cost you §b" + cost + " energy§7.");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        // Drags would place items without passing through onClick, so they are cancelled outright.
        if (event.getView().getTopInventory().getHolder() instanceof Holder) {
            event.setCancelled(true);
        }
    }
}
