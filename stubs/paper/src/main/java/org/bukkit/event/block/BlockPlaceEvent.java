// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, this stub keeps no block placed against, no replaced block state, no hand and no
 * canBuild flag.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private final ItemStack itemInHand;
    private boolean cancelled;

    public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player thePlayer) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = thePlayer;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
