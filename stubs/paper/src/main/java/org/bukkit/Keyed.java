// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
