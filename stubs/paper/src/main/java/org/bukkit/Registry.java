// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

/** A keyed lookup; each registry is filled by its type's constants. */
public final class Registry<T extends Keyed> {
    public static final Registry<PotionEffectType> EFFECT = new Registry<>(PotionEffectType.class);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Attribute.class);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment.class);

    private final Class<T> type;
    private final Map<NamespacedKey, T> entries = new HashMap<>();

    private Registry(Class<T> type) { this.type = type; }

    public T get(NamespacedKey key) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return entries.get(key);
    }

    /** Host side: called by each constant as it is made. */
    public void add(T value) { entries.put(value.getKey(), value); }
}
