// Stand-in Minecraft server for running Nortenia without Paper: the one flat world "world", its blocks,
// chunks and biome.
package standin;

import java.util.*;

import org.bukkit.*;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;

final class HostWorld implements World {
    private record Pos(int x, int y, int z) { }

    /** Blocks that differ from the flat layers. */
    private final Map<Pos, Material> changed = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    Biome biome = new HostBiome(NamespacedKey.minecraft("plains"));

    /** A chunk counts as loaded once a player stood in it or one of its blocks was read or changed. */
    void load(int blockX, int blockZ) {
        loadedChunks.add(chunkKey(blockX >> 4, blockZ >> 4));
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xffffffffL);
    }

    Material typeAt(int x, int y, int z) {
        load(x, z);
        Material type = changed.get(new Pos(x, y, z));
        if (type != null) return type;
        if (y < getMinHeight() || y >= getMaxHeight()) return Material.VOID_AIR;
        return y <= 59 ? Material.STONE : y <= 62 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        load(x, z);
        if (y >= getMinHeight() && y < getMaxHeight()) changed.put(new Pos(x, y, z), type);
    }

    @Override public String getName() { return "world"; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public Biome getBiome(int x, int y, int z) { return biome; }
    @Override public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(chunkKey(x, z)); }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        load(x, z);
        return new HostBlock(this, x, y, z);
    }

    /** Loads the chunk, as Paper does. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        loadedChunks.add(chunkKey(x, z));
        return (bx, y, bz) -> getBlockAt((x << 4) + bx, y, (z << 4) + bz);
    }

    record HostBlock(HostWorld world, int x, int y, int z) implements Block {
        @Override public Location getLocation() { return new Location(world, x, y, z); }
        @Override public Material getType() { return world.typeAt(x, y, z); }
        @Override public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    }

    record HostBiome(NamespacedKey id) implements Biome {
        @Override public NamespacedKey getKey() { return id; }
    }
}
