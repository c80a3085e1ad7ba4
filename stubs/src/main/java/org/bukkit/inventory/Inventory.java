// Stand-in for Paper API 1.21 (Inventory): only the members Nortenia calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public interface Inventory {
    int getSize();
    @Nullable ItemStack getItem(int index);
    void setItem(int index, @Nullable ItemStack item);
    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    /** Takes the amounts from any similar stacks; returns what was not found, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
    @Nullable ItemStack[] getContents();
    boolean containsAtLeast(@Nullable ItemStack item, int amount);
    @Nullable InventoryHolder getHolder();
}
