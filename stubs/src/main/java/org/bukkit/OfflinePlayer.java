// Stand-in for Paper API 1.21 (OfflinePlayer): only the members Nortenia calls.
package org.bukkit;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface OfflinePlayer {
    /** Null when the server has never seen this player. */
    @Nullable String getName();
    UUID getUniqueId();
    boolean isOnline();
}
