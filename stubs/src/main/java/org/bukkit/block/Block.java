// Stand-in for Paper API 1.21 (Block): only the members Nortenia calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();
    Material getType();
    void setType(Material type);
}
