/*
 * Cancels block breaks, placements and block clicks by any player whom the faction manager denies
 * access at that block, then tells them which faction owns the land. All three handlers pass
 * through the one check in protect, and ignoreCancelled skips events that another handler has
 * already stopped.
 */
package org.nortenia.listener;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.Faction;

/**
 * Keeps outsiders from breaking, placing or using blocks in a faction's claims.
 */
public final class ClaimProtectionListener implements Listener {
    private final NorteniaPlugin plugin;

    public ClaimProtectionListener(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        protect(event.getPlayer(), event.getBlock().getLocation(), event);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        protect(event.getPlayer(), event.getBlock().getLocation(), event);
    }

    /**
     * Skips events already cancelled, such as a plot tool click, so the player gets one message.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // A click on air carries no block, so there is nothing to protect and no check is made.
        if (event.getClickedBlock() != null) {
            protect(event.getPlayer(), event.getClickedBlock().getLocation(), event);
        }
    }

    private void protect(Player player, Location location, Cancellable event) {
        if (plugin.factionManager().canAccessClaim(player, location)) {
            return;
        }
        event.setCancelled(true);
        // The name falls back to "another faction" when no owner id is found at the location or
        // the id no longer maps to a faction, so the message never lacks a name.
        String owner = plugin.factionManager().ownerAt(location).flatMap(plugin.factionManager()::faction).map(Faction::name).orElse("another faction");
        plugin.messages().error(player, "This land belongs to " + owner + ".");
    }
}
