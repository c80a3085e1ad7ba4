/*
 * Shows a single player a temporary particle outline of one chunk. showBorder fixes the height and
 * the number of redraws, then a repeating task redraws the square outline and four corner posts.
 * The particles are sent only to that player, and drawing stops when the count runs out or the
 * player goes offline.
 */
package org.nortenia.manager;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.ChunkKey;

public final class ClaimManager {
    private final NorteniaPlugin plugin;
    /**
     * Colour and size shared by every particle this manager draws.
     */
    private final Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(65, 240, 164), 1.35f);

    public ClaimManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    public void showBorder(Player player, ChunkKey chunk) {
        World world = Bukkit.getWorld(chunk.world());
        if (world == null) {
            return;
        }
        int durationSeconds = plugin.getConfig().getInt("factions.claim-border-seconds", 12);
        // The task runs every 10 ticks (twice a second), so it needs seconds × 2 redraws. The
        // default of 12 seconds gives 24, with a floor of one.
        int repeats = Math.max(1, durationSeconds * 2);
        // Height follows the player's Y, clamped between one block above the world floor and eight
        // below the ceiling, which leaves room for the six-block posts.
        double y = Math.max(world.getMinHeight() + 1, Math.min(world.getMaxHeight() - 8, player.getLocation().getY()));
        new BukkitRunnable() {
            private int remaining = repeats;

            @Override
            public void run() {
                // Post-decrement: starting from 24, the border is drawn 24 times before the check
                // reaches zero and cancels the task.
                if (!player.isOnline() || remaining-- <= 0) {
                    cancel();
                    return;
                }
                drawBorder(player, world, chunk, y);
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    private void drawBorder(Player player, World world, ChunkKey chunk, double y) {
        // Shifting left by four multiplies the chunk coordinate by 16 to get its corner block. For
        // example, chunk x 3 spans from 48 to 64.
        int startX = chunk.x() << 4;
        int startZ = chunk.z() << 4;
        int endX = startX + 16;
        int endZ = startZ + 16;
        // Points 0 through 16 put 17 particles on each edge, so both corners of every edge are
        // covered.
        for (int point = 0; point <= 16; point++) {
            spawn(player, world, startX + point, y, startZ);
            spawn(player, world, startX + point, y, endZ);
            spawn(player, world, startX, y, startZ + point);
            spawn(player, world, endX, y, startZ + point);
        }
        // Vertical posts at the four corners, rising from y + 1 to y + 6.
        for (int offset = 1; offset <= 6; offset++) {
            double wallY = y + offset;
            spawn(player, world, startX, wallY, startZ);
            spawn(player, world, startX, wallY, endZ);
            spawn(player, world, endX, wallY, startZ);
            spawn(player, world, endX, wallY, endZ);
        }
    }

    private void spawn(Player player, World world, double x, double y, double z) {
        player.spawnParticle(Particle.DUST, new Location(world, x, y, z), 1, 0.0, 0.0, 0.0, 0.0, dust);
    }
}
