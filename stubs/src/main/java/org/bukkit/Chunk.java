// Stand-in for Paper API 1.21 (Chunk): only the members Nortenia calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    /** x and z are 0..15 inside the chunk, y is absolute. */
    Block getBlock(int x, int y, int z);
}
