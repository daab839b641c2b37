package dev.galvario.blissgems.utils;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;

/** Attribute look-ups by registry key, which work across the 1.21 renames. */
public final class Attributes {

    private Attributes() {}

    /** The max-health attribute: "max_health" from 1.21.2, "generic.max_health" before. */
    public static Attribute maxHealth() {
        Attribute a = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("max_health"));
        return a != null ? a : Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.max_health"));
    }
}
