// Stand-in for the Paper server API (not the real Paper): see README.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public final class AsyncChatEvent extends AbstractChatEvent {
    public AsyncChatEvent(Player player, Component message) {
        super(true, player, message);
    }
}
