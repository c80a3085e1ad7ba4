package org.nortenia.model;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A location kept by world name, so it can be stored and outlive the world being loaded.
 */
public record LocationData(String world, double x, double y, double z, float yaw, float pitch) {

    public static LocationData from(Location location) {
        return new LocationData(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Block coordinates only, with no facing, as plot corners need.
     */
    public static LocationData block(Location location) {
        return new LocationData(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ(), 0f, 0f);
    }

    /**
     * Empty when the world is not loaded.
     */
    public Optional<Location> toLocation() {
        return Optional.ofNullable(Bukkit.getWorld(world)).map(loaded -> new Location(loaded, x, y, z, yaw, pitch));
    }
}
