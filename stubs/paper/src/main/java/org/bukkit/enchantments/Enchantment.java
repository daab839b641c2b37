// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

/**
 * Only these eleven constants are registered, so Registry.ENCHANTMENT holds just them, while the
 * game defines many more.
 */
public class Enchantment implements Keyed {
    public static final Enchantment PROTECTION = new Enchantment("protection", 4);
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment MENDING = new Enchantment("mending", 1);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", 1);
    public static final Enchantment POWER = new Enchantment("power", 5);
    public static final Enchantment PUNCH = new Enchantment("punch", 2);
    public static final Enchantment FLAME = new Enchantment("flame", 1);
    public static final Enchantment DENSITY = new Enchantment("density", 5);
    public static final Enchantment BREACH = new Enchantment("breach", 4);
    public static final Enchantment WIND_BURST = new Enchantment("wind_burst", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        Registry.ENCHANTMENT.add(this);
    }

    @Override public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
