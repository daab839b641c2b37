// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public boolean hasTrim() { return trim != null; }
    public ArmorTrim getTrim() { return trim; }
    public void setTrim(ArmorTrim trim) { this.trim = trim; }

    @Override public ArmorMeta clone() { return (ArmorMeta) super.clone(); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(((ArmorMeta) o).trim, trim); }
    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(trim); }
}
