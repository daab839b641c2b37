/*
 * Exercises the gem trader. Right-clicking it while a gem is anywhere in the inventory opens a
 * nine-slot menu of the other gems. Clicking entries 0 to 7 removes them from the roll pool, and
 * slot 8 rolls among the rest for an energy cost, followed by a cooldown. With the pick menu off,
 * each right-click swaps straight to another gem and uses up one trader. The last test checks that
 * an achievement unlocked twice is reported once, and that it is kept but not re-announced after a
 * restart.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.*;

import dev.galvario.blissgems.utils.Achievement;
import dev.galvario.blissgems.utils.CustomItemManager;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class GemTraderTest extends ServerTest {

    /**
     * Joins a player holding a stack of `traders` gem traders in the main hand, and gives the gem
     * at the given tier; a trade keeps that tier.
     */
    Player holding(String name, String gem, int tier, int traders) {
        Player p = join(name);
        ItemStack trader = CustomItemManager.getItemById("gem_trader");
        trader.setAmount(traders);
        p.getInventory().setItemInMainHand(trader);
        plugin.getGemManager().giveGem(p, gem, tier);
        return p;
    }

    void rightClick(Player p) {
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
    }

    /**
     * Advances one tick after each click, so the scheduled roll has finished before the next click
     * or assertion.
     */
    void click(Player p, int... slots) {
        for (int s : slots) {
            call(new InventoryClickEvent(p.getOpenInventory(), s, false));
            ticks(1); // a roll runs on the next tick
        }
    }

    String gem(Player p) { return CustomItemManager.getIdByItem(plugin.getGemManager().findGemInInventory(p)); }

    boolean done(Player p, String id) {
        return p.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("blissgems", id))).isDone();
    }

    @Test
    void menuPoolCostRollAndCooldown() {
        Player p = holding("Alice", "fire", 2, 2);
        rightClick(p);
        Inventory menu = p.getOpenInventory().getTopInventory();
        assertEquals(9, menu.getSize());
        // The held Fire gem is left out, so slots 0 to 7 list the eight other gems.
        for (int i = 0; i < 8; i++) assertFalse(menu.getItem(i).getItemMeta().getDisplayName().contains("Fire"));
        plugin.getEnergyManager().addEnergy(p, 2);
        // The first seven clicks empty the pool down to one gem, and the eighth is refused.
        click(p, 0, 1, 2, 3, 4, 5, 6, 7); // the last gem stays in the pool
        assertTrue(heard(p, "At least one gem has to stay"));
        assertTrue(ChatColor.stripColor(menu.getItem(8).getItemMeta().getLore().get(1)).startsWith("Cost: 7 energy"));
        click(p, 8); // 7 of 7 energy would leave 0
        // The roll needs more energy than its cost. At 7 against a cost of 7 it is refused; after
        // +1 the player has 8, pays 7 and keeps 1.
        assertTrue(heard(p, "Not enough energy: this pool costs 7"));
        assertEquals("fire_gem_t2", gem(p));
        plugin.getEnergyManager().addEnergy(p, 1);
        click(p, 8);
        // Gold was the only gem left in the pool, and tier 2 carries over from the fire gem.
        assertEquals("gold_gem_t2", gem(p));
        assertEquals(1, plugin.getEnergyManager().getEnergy(p));
        // One of the two traders was spent, and the menu was replaced.
        assertEquals(1, p.getInventory().getItemInMainHand().getAmount());
        assertNotSame(menu, p.getOpenInventory().getTopInventory());
        assertTrue(done(p, "time_for_a_change"));

        // A second roll straight after the first hits the cooldown, and the gem is unchanged.
        rightClick(p);
        click(p, 8);
        assertTrue(heard(p, "before your next trade"));
        assertEquals("gold_gem_t2", gem(p));

        config("trader.pick-menu", false);
        config("trader.cooldown-seconds", 0);
        // Thirty traders allow thirty direct swaps. Each swap must change the gem id and keep tier
        // 1, and none of the emerald trader stack is left afterwards.
        Player b = holding("Bob", "gold", 1, 30);
        for (int i = 0; i < 30; i++) { // straight to a random other gem
            String before = gem(b);
            rightClick(b);
            assertNotEquals(before, gem(b));
        }
        assertTrue(gem(b).endsWith("_gem_t1"));
        assertFalse(b.getInventory().contains(Material.EMERALD)); // the traders are used up
    }

    @Test
    void aGemThatArrivesOrLeavesDuringPlayCountsAtOnce() {
        // The gem sits in slot 5, not in a hand, and is still found. Once it is removed, the next
        // right-click reports no gem, so the check follows the inventory at each use.
        Player p = join("Alice");
        p.getInventory().setItemInMainHand(CustomItemManager.getItemById("gem_trader"));
        p.getInventory().setItem(5, CustomItemManager.getItemById("fire_gem_t2"));
        rightClick(p);
        assertFalse(heard(p, "You don't have a gem."));
        assertEquals(9, p.getOpenInventory().getTopInventory().getSize());
        p.getInventory().setItem(5, null);
        rightClick(p);
        assertTrue(heard(p, "You don't have a gem."));
    }

    @Test
    void advancementsAwardedOnUnlockAndReplayedQuietlyOnJoin() throws Exception {
        Player p = join("Alice");
        plugin.getAchievementManager().unlock(p, Achievement.ZIP_AWAY);
        plugin.getAchievementManager().unlock(p, Achievement.ZIP_AWAY);
        assertTrue(done(p, "zip_away"));
        // Two unlocks produce one personal message but still a public completion line.
        assertEquals(1, p.received().stream().filter(l -> l.contains("Achievement Zip Away")).count());
        assertTrue(heard(p, "Alice has completed the challenge [Zip Away]"));

        // After the restart the advancement is still done and is replayed without a chat line,
        // while the world's announce gamerule stays on.
        restart();
        p = join("Alice");
        assertTrue(done(p, "zip_away"));
        assertFalse(heard(p, "[Zip Away]"));
        assertTrue(world().getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS));
    }
}
