/*
 * On each player join, requests the player's profile from the faction manager, hands them the plot
 * tool through the plot manager, then saves plugin data.
 */
package org.nortenia.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.nortenia.NorteniaPlugin;

public final class PlayerListener implements Listener {
    private final NorteniaPlugin plugin;

    public PlayerListener(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.factionManager().profile(event.getPlayer());
        plugin.plotManager().giveTool(event.getPlayer());
        plugin.saveData();
    }
}
