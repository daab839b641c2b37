// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Location;

public class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean tracked = true;

    public boolean hasLodestone() { return lodestone != null; }
    public Location getLodestone() { return lodestone == null ? null : lodestone.clone(); }
    public void setLodestone(Location lodestone) { this.lodestone = lodestone == null ? null : lodestone.clone(); }
    public boolean isLodestoneTracked() { return tracked; }
    public void setLodestoneTracked(boolean tracked) { this.tracked = tracked; }

    @Override public CompassMeta clone() { return (CompassMeta) super.clone(); }

    @Override public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((CompassMeta) o).lodestone, lodestone) && ((CompassMeta) o).tracked == tracked;
    }

    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hash(lodestone, tracked); }
}
