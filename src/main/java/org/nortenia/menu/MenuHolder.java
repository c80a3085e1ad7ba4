/*
 * Ties a menu inventory to per-slot click actions. getInventory returns null until inventory(...)
 * has been called.
 */
package org.nortenia.menu;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class MenuHolder implements InventoryHolder {
    private Inventory inventory;
    private final Map<Integer, MenuAction> actions = new HashMap<>();

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public void inventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * A null action is ignored, so any action already registered for the slot is kept.
     */
    public void action(int slot, MenuAction action) {
        if (action != null) {
            actions.put(slot, action);
        }
    }

    /**
     * Empty when no action was registered for the slot.
     */
    public Optional<MenuAction> action(int slot) {
        return Optional.ofNullable(actions.get(slot));
    }
}
