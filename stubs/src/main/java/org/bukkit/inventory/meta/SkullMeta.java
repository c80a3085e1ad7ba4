// Stand-in for Paper API 1.21 (SkullMeta): only the members Nortenia calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.Nullable;

public interface SkullMeta extends ItemMeta {
    @Nullable OfflinePlayer getOwningPlayer();
    boolean setOwningPlayer(@Nullable OfflinePlayer owner);
}
