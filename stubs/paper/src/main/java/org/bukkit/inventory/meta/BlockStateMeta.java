// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;

/** Holds a copy of a block's state (a shulker box keeps its contents here). */
public class BlockStateMeta extends ItemMeta {
    private final Material type;
    private BlockState state;

    public BlockStateMeta(Material type) { this.type = type; }

    public boolean hasBlockState() { return state != null; }

    public BlockState getBlockState() {
        if (state != null) return state.copy();
        return type.name().endsWith("SHULKER_BOX") ? new ShulkerBox(null, type) : new BlockState(null, type);
    }

    public void setBlockState(BlockState blockState) { state = blockState.copy(); }

    @Override public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state == null ? null : state.copy();
        return copy;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && ((BlockStateMeta) o).state == null && state == null; }
    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(state == null); }
}
