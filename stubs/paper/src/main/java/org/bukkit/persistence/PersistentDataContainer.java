// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (!type.getComplexType().isInstance(value)) throw new IllegalArgumentException("Value is not a " + type.getComplexType());
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getComplexType().isInstance(value)) throw new IllegalArgumentException("The value at " + key + " is not a " + type.getComplexType());
        return type.getComplexType().cast(value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) { return values.containsKey(key); }
    public void remove(NamespacedKey key) { values.remove(key); }
    /**
     * The key set is immutable here, so adding to it throws, whereas Bukkit returns a fresh
     * mutable set.
     */
    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
    public boolean isEmpty() { return values.isEmpty(); }

    /** Host side: an independent copy. */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
