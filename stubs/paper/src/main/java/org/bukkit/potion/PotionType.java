// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.potion;

import java.util.List;

public enum PotionType {
    WATER(null, 0, 0), AWKWARD(null, 0, 0), STRENGTH(PotionEffectType.STRENGTH, 0, 3600),
    LONG_STRENGTH(PotionEffectType.STRENGTH, 0, 9600), STRONG_STRENGTH(PotionEffectType.STRENGTH, 1, 1800),
    SWIFTNESS(PotionEffectType.SPEED, 0, 3600), STRONG_SWIFTNESS(PotionEffectType.SPEED, 1, 1800),
    FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE, 0, 3600), HEALING(PotionEffectType.INSTANT_HEALTH, 0, 1),
    STRONG_HEALING(PotionEffectType.INSTANT_HEALTH, 1, 1), REGENERATION(PotionEffectType.REGENERATION, 0, 900),
    STRONG_REGENERATION(PotionEffectType.REGENERATION, 1, 450), POISON(PotionEffectType.POISON, 0, 900),
    STRONG_POISON(PotionEffectType.POISON, 1, 432), WEAKNESS(PotionEffectType.WEAKNESS, 0, 1800);

    private final PotionEffectType effect;
    private final int amplifier;
    private final int duration;

    PotionType(PotionEffectType effect, int amplifier, int duration) {
        this.effect = effect;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    public List<PotionEffect> getPotionEffects() {
        return effect == null ? List.of() : List.of(new PotionEffect(effect, duration, amplifier));
    }
}
