// Stand-in for Paper API 1.21 (ItemStack): only the members Nortenia and the host call.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    /** Null when the item has no meta or only empty meta. */
    private @Nullable ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes show only after setItemMeta. */
    public @Nullable ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : Bukkit.getServer().getItemFactory().getItemMeta(type);
    }

    /**
     * Always returns true here; Bukkit returns false when the meta does not suit this item's
     * material.
     */
    public boolean setItemMeta(@Nullable ItemMeta itemMeta) {
        meta = itemMeta == null || itemMeta.equals(Bukkit.getServer().getItemFactory().getItemMeta(type)) ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(@Nullable ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.meta, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
}
