// Stand-in for Paper API 1.21 (Event): only the members Nortenia and the host call.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
    /** Fires this event; false when a listener cancelled it. */
    public boolean callEvent() {
        Bukkit.getServer().getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable) || !cancellable.isCancelled();
    }
}
