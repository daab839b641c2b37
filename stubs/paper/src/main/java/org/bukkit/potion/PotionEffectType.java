// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType("instant_health");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");
    public static final PotionEffectType POISON = new PotionEffectType("poison");
    public static final PotionEffectType WITHER = new PotionEffectType("wither");
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("health_boost");
    public static final PotionEffectType ABSORPTION = new PotionEffectType("absorption");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation");
    public static final PotionEffectType LUCK = new PotionEffectType("luck");
    public static final PotionEffectType UNLUCK = new PotionEffectType("unluck");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");
    public static final PotionEffectType WEAVING = new PotionEffectType("weaving");

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
        Registry.EFFECT.add(this);
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
