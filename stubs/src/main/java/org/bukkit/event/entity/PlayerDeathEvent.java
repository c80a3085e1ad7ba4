// Stand-in for Paper API 1.21 (PlayerDeathEvent): only the members Nortenia calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() { return (Player) entity; }
    public Player getPlayer() { return getEntity(); }
}
