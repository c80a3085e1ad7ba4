/*
 * Builds an inventory menu whose holder keeps a click action for each slot, so the action for a
 * clicked slot can be found through the inventory's holder. Setters return this, so calls can be
 * chained before open.
 */
package org.nortenia.menu;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.nortenia.util.Items;

public final class Menu {
    private final MenuHolder holder = new MenuHolder();
    private final Inventory inventory;

    public Menu(int size, Component title) {
        // The holder must exist before the inventory is created. It then gets the inventory back,
        // because getInventory depends on that link.
        this.inventory = Bukkit.createInventory(holder, size, title);
        holder.inventory(inventory);
    }

    /**
     * Fills the top row, the bottom row, and the first and last columns. For a size of 27, that is
     * slots 0-8, 18-26, 9 and 17.
     */
    public Menu border() {
        ItemStack filler = Items.filler();
        int size = inventory.getSize();
        for (int slot = 0; slot < size; slot++) {
            boolean top = slot < 9;
            boolean bottom = slot >= size - 9;
            boolean side = slot % 9 == 0 || slot % 9 == 8;
            if (top || bottom || side) {
                inventory.setItem(slot, filler);
            }
        }
        return this;
    }

    public Menu set(int slot, ItemStack stack, MenuAction action) {
        inventory.setItem(slot, stack);
        holder.action(slot, action);
        return this;
    }

    /**
     * Any action already registered for this slot stays in place.
     */
    public Menu set(int slot, ItemStack stack) {
        inventory.setItem(slot, stack);
        return this;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }
}
