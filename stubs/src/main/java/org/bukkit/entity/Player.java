// Stand-in for Paper API 1.21 (Player): only the members Nortenia calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.jetbrains.annotations.Nullable;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, @Nullable T data);
}
