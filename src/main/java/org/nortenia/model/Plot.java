package org.nortenia.model;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * A block box inside a faction's claims. The bounds are fixed at construction; the faction can
 * change when a conquest annexes it.
 */
public final class Plot {
    private final String id;
    private String factionId;
    private final String name;
    private final PlotType type;
    private final String world;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;
    private UUID owner;
    private double price;
    private long lastGeneratedAt;
    private final Set<UUID> renters = new LinkedHashSet<>();

    public Plot(String id, String factionId, String name, PlotType type, String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.id = id;
        this.factionId = factionId;
        this.name = name;
        this.type = type;
        this.world = world;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public String id() { return id; }
    public String factionId() { return factionId; }
    public void factionId(String factionId) { this.factionId = factionId; }
    public String name() { return name; }
    public PlotType type() { return type; }
    public String world() { return world; }
    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }
    public Optional<UUID> owner() { return Optional.ofNullable(owner); }
    public void owner(UUID owner) { this.owner = owner; }
    public double price() { return price; }
    public void price(double price) { this.price = price; }
    public long lastGeneratedAt() { return lastGeneratedAt; }
    public void lastGeneratedAt(long lastGeneratedAt) { this.lastGeneratedAt = lastGeneratedAt; }
    /**
     * Returns the live set.
     */
    public Set<UUID> renters() { return renters; }

    /**
     * Same world and inside the box, both bounds inclusive, by block coordinates.
     */
    public boolean contains(Location location) {
        if (!world.equals(location.getWorld().getName())) return false;
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /**
     * Counts blocks with both bounds inclusive, so a box from 0 to 15 on each axis is 4096.
     */
    public int volume() {
        return (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }
}
