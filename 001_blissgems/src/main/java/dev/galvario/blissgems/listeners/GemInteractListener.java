package dev.galvario.blissgems.listeners;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.managers.GemManager;
import dev.galvario.blissgems.utils.Achievement;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/** Right-clicking a Gem Trader opens {@link GemTraderMenu} (or, with trader.pick-menu off, trades to a random other gem). */
public final class GemInteractListener implements Listener {

    private final BlissGems plugin;
    /** When each player may trade again. Not saved. */
    private final Map<UUID, Long> nextTrade = new HashMap<>();

    public GemInteractListener(BlissGems plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onUseTrader(PlayerInteractEvent event) {
        if (!event.getAction().isRightClick() || !"gem_trader".equals(CustomItemManager.getIdByItem(event.getItem()))) return;
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (plugin.getConfig().getBoolean("trader.pick-menu", true)) {
            plugin.getGemTraderMenu().open(player);
            return;
        }
        int wait = traderSecondsLeft(player);
        if (wait > 0) {
            String msg = plugin.getConfigManager().getFormattedMessage("trade-cooldown", "seconds", wait);
            if (msg != null && !msg.isEmpty()) player.sendMessage(msg);
            return;
        }
        List<String> pool = plugin.getGemManager().getAvailableGemIds();
        pool.remove(plugin.getGemManager().getGemId(player));
        if (!pool.isEmpty()) tradeGem(player, event.getItem(), pool.get(ThreadLocalRandom.current().nextInt(pool.size())));
    }

    /** Whole seconds until the player may trade again, rounded up; 0 when ready. */
    public int traderSecondsLeft(Player player) {
        long left = nextTrade.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / 1000.0);
    }

    /**
     * Swaps the carried gem for this gem at the same tier, using up one trader and starting the
     * cooldown. False, with a message, when the player carries no gem.
     */
    public boolean tradeGem(Player player, ItemStack trader, String gemId) {
        GemManager gems = plugin.getGemManager();
        String current = CustomItemManager.getIdByItem(gems.findGemInInventory(player));
        if (current == null) {
            player.sendMessage("§cYou carry no gem to trade.");
            return false;
        }
        int tier = Integer.parseInt(current.substring(current.lastIndexOf("_gem_t") + 6));
        trader.setAmount(trader.getAmount() - 1);
        gems.giveGem(player, gemId, tier);
        nextTrade.put(player.getUniqueId(),
                System.currentTimeMillis() + plugin.getConfig().getInt("trader.cooldown-seconds", 300) * 1000L);
        plugin.getAchievementManager().unlock(player, Achievement.TIME_FOR_A_CHANGE);
        player.sendMessage("§aTraded for the " + gems.getGemColorCode(gemId) + gems.getGemDisplayName(gemId) + " §agem.");
        return true;
    }
}
