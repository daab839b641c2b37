// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimMaterial implements Keyed {
    public static final TrimMaterial GOLD = new TrimMaterial("gold");
    public static final TrimMaterial REDSTONE = new TrimMaterial("redstone");

    private final NamespacedKey key;

    private TrimMaterial(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override public NamespacedKey getKey() { return key; }
}
