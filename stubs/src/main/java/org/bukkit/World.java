// Stand-in for Paper API 1.21 (World): only the members Nortenia calls.
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public interface World {
    String getName();
    int getMinHeight();
    int getMaxHeight();
    Biome getBiome(int x, int y, int z);
    Block getBlockAt(int x, int y, int z);
    boolean isChunkLoaded(int x, int z);
    Chunk getChunkAt(int x, int z);
}
