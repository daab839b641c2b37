// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.potion;

import java.util.List;

/**
 * Only four potion types exist here, unlike Bukkit's full set.
 */
public enum PotionType {
    WATER(null, 0, 0), STRENGTH(PotionEffectType.STRENGTH, 0, 3600),
    SWIFTNESS(PotionEffectType.SPEED, 0, 3600), STRONG_SWIFTNESS(PotionEffectType.SPEED, 1, 1800);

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
