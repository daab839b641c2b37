// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        if (ingredients.size() + count > 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        for (int i = 0; i < count; i++) ingredients.add(new ItemStack(ingredient));
        return this;
    }

    public ShapelessRecipe addIngredient(Material ingredient) { return addIngredient(1, ingredient); }
    /**
     * Returns the stored ingredient stacks themselves in a new list, where Bukkit hands out a copy
     * of each stack.
     */
    public List<ItemStack> getIngredientList() { return new ArrayList<>(ingredients); }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
}
