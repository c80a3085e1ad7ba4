// Stand-in for Paper API 1.21 (ItemFactory): makes the item meta an ItemStack hands out.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public interface ItemFactory {
    /** Empty meta for the material: a SkullMeta for PLAYER_HEAD, null for air. */
    @Nullable ItemMeta getItemMeta(Material material);
}
