/*
 * Callback run when a menu slot is clicked, given the player and click type.
 */
package org.nortenia.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

@FunctionalInterface
public interface MenuAction {
    void click(Player player, ClickType clickType);
}
