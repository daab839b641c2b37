// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType base;
    private List<PotionEffect> custom = new ArrayList<>();

    public PotionType getBasePotionType() { return base; }
    public void setBasePotionType(PotionType type) { base = type; }
    public boolean hasCustomEffects() { return !custom.isEmpty(); }
    public List<PotionEffect> getCustomEffects() { return List.copyOf(custom); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < custom.size(); i++) {
            if (custom.get(i).getType() != effect.getType()) continue;
            if (!overwrite) return false;
            // With overwrite set, this reports true even when the old effect has the same
            // amplifier, duration and ambience, where Bukkit returns false and keeps it.
            custom.set(i, effect);
            return true;
        }
        return custom.add(effect);
    }

    @Override public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.custom = new ArrayList<>(custom);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return super.equals(o) && ((PotionMeta) o).base == base && ((PotionMeta) o).custom.equals(custom);
    }

    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hash(base, custom); }
}
