// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimPattern implements Keyed {
    /**
     * Only five patterns exist here; Paper defines many more.
     */
    public static final TrimPattern SILENCE = new TrimPattern("silence");
    public static final TrimPattern FLOW = new TrimPattern("flow");
    public static final TrimPattern BOLT = new TrimPattern("bolt");
    public static final TrimPattern EYE = new TrimPattern("eye");
    public static final TrimPattern SPIRE = new TrimPattern("spire");

    private final NamespacedKey key;

    private TrimPattern(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override public NamespacedKey getKey() { return key; }
}
