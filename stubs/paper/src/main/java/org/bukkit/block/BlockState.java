// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** A snapshot of a block's material (the block is null for a state kept in an item). */
public class BlockState {
    private final Block block;
    private Material type;

    public BlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public Location getLocation() { return block == null ? null : block.getLocation(); }

    /** Writes the material back to the block. */
    public boolean update() {
        if (block == null) return false;
        block.setType(type);
        return true;
    }

    /** Host side: an independent copy, as item metas hand out. */
    public BlockState copy() { return new BlockState(block, type); }
}
