// Stand-in for Paper API 1.21 (InventoryHolder): only the members Nortenia calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
