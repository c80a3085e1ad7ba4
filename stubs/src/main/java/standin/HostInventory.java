// Stand-in Minecraft server for running Nortenia without Paper: chest and player inventories, and the view
// of a menu open above a player's own inventory.
package standin;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

class HostInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    final Component title;

    HostInventory(InventoryHolder holder, int size, Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public InventoryHolder getHolder() { return holder; }

    /** Stores a copy, as Paper does; air or an empty stack clears the slot. */
    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) copy[i] = items[i] == null ? null : items[i].clone();
        return copy;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack stack : items) if (item != null && item.isSimilar(stack)) found += stack.getAmount();
        return item != null && found >= amount;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int left = add[i].getAmount();
            int max = Math.min(64, add[i].getType().getMaxStackSize());
            for (int pass = 0; pass < 2; pass++) {
                // The first pass tops up similar stacks, the second fills empty slots.
                for (int slot = 0; slot < items.length && left > 0; slot++) {
                    if (pass == 0 ? !add[i].isSimilar(items[slot]) : items[slot] != null) continue;
                    if (pass == 1) {
                        items[slot] = add[i].clone();
                        items[slot].setAmount(0);
                    }
                    int moved = Math.max(0, Math.min(left, max - items[slot].getAmount()));
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) leftover.put(i, withAmount(add[i], left));
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            int left = remove[i].getAmount();
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (!remove[i].isSimilar(items[slot])) continue;
                int taken = Math.min(left, items[slot].getAmount());
                items[slot].setAmount(items[slot].getAmount() - taken);
                if (items[slot].getAmount() <= 0) items[slot] = null;
                left -= taken;
            }
            if (left > 0) leftover.put(i, withAmount(remove[i], left));
        }
        return leftover;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /** 36 slots; slot 0 is the hand. */
    static final class Players extends HostInventory implements PlayerInventory {
        Players(HostPlayer owner) {
            // This stub player inventory has only 36 slots, unlike Paper's, which also holds the
            // four armor slots and the off-hand slot (41 slots in all).
            super(owner, 36, Component.text("Inventory"));
        }
    }

    /** A menu (or the crafting grid) above the player's own inventory. */
    record View(HostPlayer player, HostInventory top) implements InventoryView {
        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return player; }
    }
}
