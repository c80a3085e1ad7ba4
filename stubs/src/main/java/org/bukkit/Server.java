// Stand-in for Paper API 1.21 (Server): only the members Nortenia and the stand-in types call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ItemFactory getItemFactory();
    @Nullable PluginCommand getPluginCommand(String name);
    @Nullable World getWorld(String name);
    @Nullable Player getPlayerExact(String name);
    @Nullable Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    Collection<? extends Player> getOnlinePlayers();
    Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title);
}
