// Stand-in for Paper API 1.21 (ItemMeta): only the members Nortenia calls.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

public interface ItemMeta extends Cloneable {
    @Nullable Component displayName();
    void displayName(@Nullable Component displayName);
    /** A copy of the lines, or null when there is no lore. */
    @Nullable List<Component> lore();
    void lore(@Nullable List<? extends Component> lore);
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
}
