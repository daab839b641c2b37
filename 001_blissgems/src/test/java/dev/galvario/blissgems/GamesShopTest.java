/*
 * Drives the Dragon Games shop through console commands and simulated inventory clicks. The first
 * test gives a player 500 points, buys from several slots and checks each result: the item stack,
 * its potion effect when used, the stacking max health, the filled shulker box, and the points
 * shown in the menu title. The second test walks the refusals in order: no games running, the
 * Energy Games, a player who joined after the start, too few points, and an eliminated buyer.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import dev.galvario.blissgems.utils.Attributes;

class GamesShopTest extends ServerTest {

    /**
     * Posts a click on the given raw slot of the view the player has open, without advancing any
     * ticks, so anything the shop schedules waits for an explicit ticks call.
     */
    void click(Player p, int slot) { call(new InventoryClickEvent(p.getOpenInventory(), slot, false)); }

    @Test
    void buyWithPointsUseEffectItemsHeartsAndRestockShulker() {
        Player a = join("A");
        join("B");
        console("bliss games dragon start");
        console("bliss games points A 500");
        // Set before the buy, so slot 12 hands out a stack of 3 and one use leaves the 2 checked
        // below.
        config("games.shop.effect-items-per-buy", 3);
        as(a, "bliss shop");
        assertTrue(a.getOpenInventory().getTitle().contains("500 points"));
        click(a, 12);
        ItemStack strength = a.getInventory().getItem(0);
        assertEquals(Material.BLAZE_POWDER, strength.getType());
        call(new PlayerInteractEvent(a, Action.RIGHT_CLICK_AIR, strength, null, null, EquipmentSlot.HAND));
        assertEquals(3600, a.getPotionEffect(PotionEffectType.STRENGTH).getDuration());
        assertEquals(2, a.getInventory().getItem(0).getAmount());

        click(a, 20);
        click(a, 20);
        // The player starts at 20 max health, and two buys at +4 each give 28.
        assertEquals(28, a.getAttribute(Attributes.maxHealth()).getValue(), "+4 max health per buy, stacking");
        InventoryView shop = a.getOpenInventory();
        click(a, 38);
        assertSame(shop, a.getOpenInventory(), "reopened on the next tick, not inside the click");
        ItemStack shulker = a.getInventory().getItem(1);
        ShulkerBox box = (ShulkerBox) ((BlockStateMeta) shulker.getItemMeta()).getBlockState();
        for (int i = 0; i < 27; i++) assertNotNull(box.getInventory().getItem(i), "slot " + i);
        // The four buys take 230 of the 500 points, so the menu reopened after this tick reads
        // 270.
        ticks(1);
        assertTrue(a.getOpenInventory().getTitle().contains("270 points"));
    }

    @Test
    void shopRefusals() {
        // The op gets the 54-slot shop even though no games run, while A is refused.
        Player a = join("A"), op = op("Op");
        as(a, "bliss shop");
        assertTrue(heard(a, "The shop only opens while the Dragon Games run."));
        as(op, "bliss shop");
        assertEquals(54, op.getOpenInventory().getTopInventory().getSize());
        console("bliss games energy start");
        as(a, "bliss shop");
        assertTrue(heard(a, "The Energy Games have no shop."));
        console("bliss games stop");
        console("bliss games dragon start");
        Player late = join("Late");
        as(late, "bliss shop");
        assertTrue(heard(late, "The shop is only open to players in the games."));

        as(a, "bliss shop");
        click(a, 12);
        // A's balance at this point is 5, which the refusal quotes. Raising it to 50 still fails
        // once A is eliminated, and slot 0 stays empty.
        assertTrue(heard(a, "Not enough points (5)."));
        console("bliss games points A 50");
        console("bliss games eliminate A");
        click(a, 12);
        assertTrue(heard(a, "Eliminated players can't buy from the shop."));
        assertNull(a.getInventory().getItem(0));
    }
}
