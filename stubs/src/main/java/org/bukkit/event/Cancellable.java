// Stand-in for Paper API 1.21 (Cancellable): only the members Nortenia calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
