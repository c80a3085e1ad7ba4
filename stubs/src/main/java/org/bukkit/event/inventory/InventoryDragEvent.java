// Stand-in for Paper API 1.21 (InventoryDragEvent): only the members Nortenia calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;

    /** slots maps each raw slot the drag covers to the item it would hold; the cursors are not kept. */
    public InventoryDragEvent(InventoryView what, @Nullable ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what);
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }
}
