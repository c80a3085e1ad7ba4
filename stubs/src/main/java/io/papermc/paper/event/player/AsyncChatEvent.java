// Stand-in for Paper API 1.21 (AsyncChatEvent): only the members Nortenia calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/** Paper fires this off the main thread; the stand-in host fires it on its only thread. */
public final class AsyncChatEvent extends AbstractChatEvent {
    public AsyncChatEvent(Player player, Component message) {
        super(player, message);
    }
}
