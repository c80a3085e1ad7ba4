// Stand-in for Paper API 1.21 (PlayerInteractEvent): only the members Nortenia calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final @Nullable ItemStack item;
    private final @Nullable Block clickedBlock;
    /**
     * Plain flag; Bukkit's cancelling denies block and item use, and isCancelled reads the block
     * result.
     */
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action, @Nullable ItemStack item, @Nullable Block clickedBlock) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Action getAction() { return action; }
    public @Nullable ItemStack getItem() { return item; }
    public @Nullable Block getClickedBlock() { return clickedBlock; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
