/*
 * Builds menu icons: an item with a display name and lore, a grey pane used as filler, and a
 * player head. Every helper starts from a new ItemStack, so a caller can change the result without
 * touching other icons.
 */
package org.nortenia.util;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class Items {
    private Items() {
    }

    /**
     * A blank name hides the pane's tooltip, so menu borders read as empty frame.
     */
    public static ItemStack filler() {
        return item(Material.GRAY_STAINED_GLASS_PANE, Component.empty(), List.of());
    }

    public static ItemStack item(Material material, Component name, List<Component> lore) {
        return item(material, 1, name, lore);
    }

    public static ItemStack item(Material material, int amount, Component name, List<Component> lore) {
        ItemStack stack = new ItemStack(material, amount);
        // The meta is a copy, so the name and lore take effect only once it is set back on the
        // stack below.
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * A player head that shows the skin of the given player.
     */
    public static ItemStack skull(UUID owner, Component name, List<Component> lore) {
        ItemStack stack = item(Material.PLAYER_HEAD, name, lore);
        // The head is first built through item, then its meta is read again and cast to SkullMeta,
        // which a player-head stack carries; the owner must be written back with setItemMeta just
        // like the name.
        SkullMeta meta = (SkullMeta) stack.getItemMeta();
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        stack.setItemMeta(meta);
        return stack;
    }
}
