// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A view of one position in a world; its material is kept by the world. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public BlockData getBlockData() { return getType().createBlockData(); }
    public boolean isEmpty() { return getType().isAir(); }
    public boolean isPassable() { return !getType().isSolid(); }
    public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    public BlockState getState() { return new BlockState(this, getType()); }

    /** Breaks the block and drops it as an item, as a hand would. */
    public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) return false;
        setType(Material.AIR);
        if (type.isItem()) world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
}
