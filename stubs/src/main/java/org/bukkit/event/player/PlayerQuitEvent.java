// Stand-in for Paper API 1.21 (PlayerQuitEvent): only the members Nortenia calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who) {
        super(who);
    }
}
