// Stand-in for Paper API 1.21 (Location): only the members Nortenia calls.
package org.bukkit;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class Location implements Cloneable {
    private final @Nullable World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(@Nullable World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(@Nullable World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public @Nullable World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    /** IllegalArgumentException across worlds, as in Paper. */
    public double distanceSquared(Location o) {
        // A null argument fails here with NullPointerException, where Bukkit throws
        // IllegalArgumentException.
        if (world == null || o.world != world) throw new IllegalArgumentException("Cannot measure distance between different worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Coordinates and angles compare with ==, so 0.0 matches -0.0 and NaN never matches
        // itself; Bukkit compares their bit patterns instead.
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }
}
