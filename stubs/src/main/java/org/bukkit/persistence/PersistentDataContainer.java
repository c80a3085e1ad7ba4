// Stand-in for Paper API 1.21 (PersistentDataContainer): only the members Nortenia calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    /** Null when the key is absent; IllegalArgumentException when it holds another type. */
    <P, C> @Nullable C get(NamespacedKey key, PersistentDataType<P, C> type);
}
