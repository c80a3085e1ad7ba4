// Stand-in for Paper API 1.21 (Listener): marks classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
