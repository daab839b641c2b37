// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public final class Attribute implements Keyed {
    public static final Attribute MAX_HEALTH = new Attribute("max_health");

    private final NamespacedKey key;

    private Attribute(String key) {
        this.key = NamespacedKey.minecraft(key);
        Registry.ATTRIBUTE.add(this);
    }

    @Override public NamespacedKey getKey() { return key; }
}
