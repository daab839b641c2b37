// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Material;

import standin.paper.StandIn;

/** Slot 0 is the result, 1-9 the grid; the recipe is the registered one the grid matches. */
public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryHolder holder) { super(holder, 10, "Crafting"); }

    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack item) { setItem(0, item); }

    public ItemStack[] getMatrix() {
        ItemStack[] out = new ItemStack[9];
        for (int i = 0; i < 9; i++) out[i] = getItem(i + 1);
        return out;
    }

    public void setMatrix(ItemStack[] contents) {
        for (int i = 0; i < 9; i++) setItem(i + 1, i < contents.length ? contents[i] : null);
    }

    public Recipe getRecipe() {
        List<Material> grid = new ArrayList<>();
        for (ItemStack i : getMatrix()) if (i != null) grid.add(i.getType());
        grid.sort(Comparator.naturalOrder());
        for (Recipe r : StandIn.get().recipes().values()) {
            // Only shapeless recipes are looked at, matched by sorted ingredient materials; unlike
            // Paper, a grid that forms a shaped recipe gives null.
            if (!(r instanceof ShapelessRecipe s)) continue;
            List<Material> needed = new ArrayList<>();
            for (ItemStack i : s.getIngredientList()) needed.add(i.getType());
            needed.sort(Comparator.naturalOrder());
            if (needed.equals(grid)) return r;
        }
        return null;
    }
}
