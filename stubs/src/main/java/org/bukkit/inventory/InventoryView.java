// Stand-in for Paper API 1.21 (InventoryView, an interface since 1.21): only the members
// Nortenia and the stand-in events call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
}
