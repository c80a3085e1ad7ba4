// Stand-in for Paper API 1.21 (AbstractChatEvent): only the members Nortenia calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Unlike Paper's, this stub's message is fixed: there is no message(Component) setter.
 */
public abstract class AbstractChatEvent extends PlayerEvent implements Cancellable {
    private final Component message;
    private boolean cancelled;

    AbstractChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public final Component message() { return message; }
    @Override public final boolean isCancelled() { return cancelled; }
    @Override public final void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
