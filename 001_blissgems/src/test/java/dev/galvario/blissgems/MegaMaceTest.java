/*
 * Checks the Mega Mace recipe. Three distinct custom maces in a crafting grid give a Mega Mace
 * carrying, for each enchantment, the highest level found among them; a repeated mace or a plain
 * mace gives no result. The second test limits crafts through config and shows that the count is
 * saved to mega_mace.yml and read back after a restart. prepare must run before craft, because it
 * sets the shared player and grid fields that craft uses.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.*;

import dev.galvario.blissgems.utils.CustomItemManager;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MegaMaceTest extends ServerTest {

    /**
     * Unsafe enchanting allows levels above the vanilla limits, such as sharpness 7.
     */
    static ItemStack mace(String id, Enchantment e, int level, Enchantment e2, int level2) {
        ItemStack m = CustomItemManager.getItemById(id);
        m.addUnsafeEnchantment(e, level);
        m.addUnsafeEnchantment(e2, level2);
        return m;
    }

    Player p;
    CraftingInventory grid;

    /**
     * Joins a fresh player and fills the first three grid slots with mace_1, mace_limited and the
     * given third item. It then fires the prepare event and returns whatever result the plugin
     * left.
     */
    ItemStack prepare(ItemStack third) {
        p = join("Smith");
        grid = new CraftingInventory(p);
        p.openInventory(grid);
        grid.setMatrix(new ItemStack[]{
                mace("mace_1", Enchantment.SHARPNESS, 7, Enchantment.DENSITY, 2),
                mace("mace_limited", Enchantment.SHARPNESS, 3, Enchantment.BREACH, 4), third});
        call(new PrepareItemCraftEvent(grid, p.getOpenInventory(), false));
        return grid.getResult();
    }

    ItemStack prepare() { return prepare(mace("mace_3", Enchantment.DENSITY, 6, Enchantment.WIND_BURST, 1)); }

    /**
     * True when the craft event was not cancelled.
     */
    boolean craft() {
        CraftItemEvent e = new CraftItemEvent(grid.getRecipe(), p.getOpenInventory(), false);
        call(e);
        return !e.isCancelled();
    }

    @Test
    void threeMacesForgeTheMegaMaceWithTheirBestEnchants() {
        ItemStack mega = prepare();
        assertTrue(CustomItemManager.isMegaMace(mega));
        // Sharpness 7 from mace_1 beats 3, and density 6 from mace_3 beats 2. Breach 4 and wind
        // burst 1 each come from a single mace.
        assertEquals(7, mega.getEnchantmentLevel(Enchantment.SHARPNESS));
        assertEquals(6, mega.getEnchantmentLevel(Enchantment.DENSITY));
        assertEquals(4, mega.getEnchantmentLevel(Enchantment.BREACH));
        assertEquals(1, mega.getEnchantmentLevel(Enchantment.WIND_BURST));
        assertNull(prepare(CustomItemManager.getItemById("mace_1")));
        assertNull(prepare(new ItemStack(Material.MACE)));
    }

    @Test
    void maxCraftsIsKeptAcrossRestarts() throws Exception {
        config("mega-mace.max-crafts", 2);
        prepare();
        p.setItemOnCursor(new ItemStack(Material.STONE)); // a plain click then takes nothing
        // With stone on the cursor this craft takes nothing and is not counted.
        craft();
        p.setItemOnCursor(null);
        assertTrue(craft());
        config("mega-mace.max-crafts", 1); // reached while the grid was open
        // The limit was lowered to 1 after one counted craft, so this craft is cancelled and the
        // result cleared.
        assertFalse(craft());
        assertNull(grid.getResult());
        assertTrue(data("mega_mace.yml").isFile());

        restart();
        // One craft was recorded, so a limit of 1 blocks the recipe and a limit of 2 allows it
        // again.
        config("mega-mace.max-crafts", 1);
        assertNull(prepare());
        assertTrue(heard(p, "No more Mega Maces can be forged"));
        config("mega-mace.max-crafts", 2);
        assertNotNull(prepare());
    }
}
