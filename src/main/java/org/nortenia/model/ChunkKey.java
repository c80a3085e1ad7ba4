package org.nortenia.model;

import java.util.Optional;

import org.bukkit.Location;

/**
 * One chunk of one world, equal by value so it can key the claim index. The string form is
 * "world:x:z", the way data.yml stores claims.
 */
public record ChunkKey(String world, int x, int z) {

    public static ChunkKey from(Location location) {
        // Shifting by 4 floors toward negative infinity, so block -1 lies in chunk -1.
        return new ChunkKey(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public String asString() {
        return world + ":" + x + ":" + z;
    }

    /**
     * Malformed input gives empty rather than throwing, so one bad stored claim skips only itself.
     */
    public static Optional<ChunkKey> parse(String raw) {
        String[] parts = raw.split(":");
        if (parts.length != 3 || parts[0].isBlank()) return Optional.empty();
        try {
            return Optional.of(new ChunkKey(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        } catch (NumberFormatException ex) {
            return Optional.empty();
        }
    }
}
