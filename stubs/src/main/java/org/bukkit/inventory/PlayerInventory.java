// Stand-in for Paper API 1.21 (PlayerInventory): a player's own 36 slots.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
