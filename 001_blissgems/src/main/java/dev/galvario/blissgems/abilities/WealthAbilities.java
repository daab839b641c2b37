package dev.galvario.blissgems.abilities;

import dev.galvario.blissgems.BlissGems;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** The Wealth gem's curses that other gems borrow. */
public final class WealthAbilities {

    private WealthAbilities() {}

    /** Unfortunate: Bad Luck for that many seconds. */
    public static void afflictUnfortunate(BlissGems plugin, Player player, int seconds) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.UNLUCK, seconds * 20, 0));
        player.sendMessage("§2§lUnfortunate §7- your luck has run out for " + seconds + "s.");
    }

    /**
     * Item Lock: the held item's material goes on the player's item cooldown for that many
     * seconds. False when the main hand is empty.
     */
    public static boolean lockHeldItem(BlissGems plugin, Player player, int seconds) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType().isAir()) return false;
        player.setCooldown(held.getType(), seconds * 20);
        return true;
    }
}
