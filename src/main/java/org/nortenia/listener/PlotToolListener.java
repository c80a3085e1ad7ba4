/*
 * Turns block clicks made while holding the plot tool into plot-tool actions. Clicks with other
 * items or on air return at once, as do physical interactions. A left or right click on a block is
 * cancelled and its location handed to the plot manager.
 */
package org.nortenia.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.nortenia.NorteniaPlugin;

public final class PlotToolListener implements Listener {
    private final NorteniaPlugin plugin;

    public PlotToolListener(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled false, the handler still runs when another listener has already
     * cancelled the interaction.
     */
    @EventHandler(ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (!plugin.plotManager().isPlotTool(item) || event.getClickedBlock() == null) {
            return;
        }
        if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        // Cancelling stops the click from breaking or using the block, so the tool only selects.
        event.setCancelled(true);
        plugin.plotManager().handleToolClick(event.getPlayer(), event.getClickedBlock().getLocation());
    }
}
