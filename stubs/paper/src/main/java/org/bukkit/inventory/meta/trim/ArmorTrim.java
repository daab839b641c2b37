// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public TrimMaterial getMaterial() { return material; }
    public TrimPattern getPattern() { return pattern; }

    @Override public boolean equals(Object o) { return o instanceof ArmorTrim t && t.material == material && t.pattern == pattern; }
    @Override public int hashCode() { return Objects.hash(material, pattern); }
}
