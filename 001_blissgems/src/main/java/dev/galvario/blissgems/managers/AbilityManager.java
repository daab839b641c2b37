package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.abilities.AwakenedGold;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Ability cooldowns (not saved), and the dispatch of {@code /bliss ability:<slot>}. */
public final class AbilityManager {

    private final BlissGems plugin;
    /** Per player, the time each cooldown key is ready again. */
    private final Map<UUID, Map<String, Long>> readyAt = new HashMap<>();

    public AbilityManager(BlissGems plugin) {
        this.plugin = plugin;
    }

    /** Whole seconds left on this cooldown, rounded up; 0 when ready. */
    public int getRemainingCooldown(Player player, String key) {
        long left = readyAt.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(key, 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / 1000.0);
    }

    /** Starts a cooldown; Progression may shorten it (the dragon egg). */
    public void setCooldown(Player player, String key, int seconds) {
        int adjusted = plugin.getProgression().adjustCooldown(player, seconds);
        readyAt.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .put(key, System.currentTimeMillis() + adjusted * 1000L);
    }

    /**
     * Uses the active gem's ability in a slot: main, secondary, tertiary or quaternary. Refused
     * without a gem, while gem-locked, or when the gem's abilities are banned.
     */
    public void use(Player player, String slot) {
        GemManager gems = plugin.getGemManager();
        if (!gems.hasActiveGem(player)) {
            String noGem = plugin.getConfigManager().getFormattedMessage("no-gem");
            if (noGem != null && !noGem.isEmpty()) player.sendMessage(noGem);
            return;
        }
        int locked = plugin.getGemLockManager().secondsLeft(player);
        if (locked > 0) {
            player.sendMessage("§cYour gem is disabled for " + locked + "s.");
            return;
        }
        // The key names the gem whose ability runs: gold's while it is awakened in either hand.
        AwakenedGold gold = plugin.getAwakenedGold();
        boolean awakened = gold.isAwakened(player);
        String gemId = awakened ? "gold" : gems.getGemId(player);
        String key = gemId + "-" + slot;
        if (plugin.getProgression().abilityBanned(key) || plugin.getEventGames().abilityBanned(key)) {
            player.sendMessage("§cThe " + gems.getGemDisplayName(gemId) + " gem's abilities are banned right now.");
            return;
        }
        if (awakened) {
            switch (slot) {
                case "main" -> gold.primary(player);
                case "secondary" -> gold.secondary(player);
                case "tertiary" -> gold.tertiary(player);
                default -> gold.quaternary(player);
            }
            return;
        }
        player.sendMessage(gemId.equals("gold")
                ? "§6The Gold gem §7has no such ability until it is awakened with 8 souls."
                : "§7The " + gems.getGemDisplayName(gemId) + " gem has no " + slot + " ability here.");
    }
}
