// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory;

public final class EquipmentSlotGroup {
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");

    private final String key;

    private EquipmentSlotGroup(String key) { this.key = key; }

    @Override public String toString() { return key; }
}
