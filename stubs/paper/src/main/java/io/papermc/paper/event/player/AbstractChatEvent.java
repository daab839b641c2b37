// Stand-in for the Paper server API (not the real Paper): see README.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Holds only the message and cancel state; Paper's event also holds viewers, a renderer and the
 * original message.
 */
public abstract class AbstractChatEvent extends PlayerEvent implements Cancellable {
    private Component message;
    private boolean cancelled;

    AbstractChatEvent(boolean async, Player player, Component message) {
        super(player, async);
        this.message = message;
    }

    public final Component message() {
        return message;
    }

    public final void message(Component message) {
        this.message = message;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
