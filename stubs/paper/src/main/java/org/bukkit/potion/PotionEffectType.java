// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

/**
 * Only thirteen effect types exist here, far fewer than in Bukkit.
 */
public class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType("instant_health");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");
    public static final PotionEffectType POISON = new PotionEffectType("poison");
    public static final PotionEffectType WITHER = new PotionEffectType("wither");
    public static final PotionEffectType ABSORPTION = new PotionEffectType("absorption");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType UNLUCK = new PotionEffectType("unluck");
    public static final PotionEffectType WEAVING = new PotionEffectType("weaving");

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
        Registry.EFFECT.add(this);
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
