// Stand-in for Paper API 1.21 (Bukkit): only the members Nortenia calls, plus setServer for the host.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    /** Paper allows this once; the stand-in host replaces the server for every fresh console. */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static @Nullable World getWorld(String name) { return server.getWorld(name); }
    public static @Nullable Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static @Nullable Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }
}
