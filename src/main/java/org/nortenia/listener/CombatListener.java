package org.nortenia.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.nortenia.NorteniaPlugin;

public final class CombatListener implements Listener {
    private final NorteniaPlugin plugin;

    public CombatListener(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Contracts go first: a kill that ends a war by points would otherwise no longer count for
     * mercenary work, which needs the war still active.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        if (killer == null) {
            return;
        }
        plugin.contractManager().handleKill(killer, victim);
        plugin.warManager().handleKill(killer, victim);
    }
}
