// Stand-in for Paper API 1.21 (Biome, an interface since 1.21.3): only the members Nortenia calls.
package org.bukkit.block;

import org.bukkit.Keyed;

public interface Biome extends Keyed {
}
