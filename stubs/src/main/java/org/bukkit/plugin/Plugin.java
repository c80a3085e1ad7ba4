// Stand-in for Paper API 1.21 (Plugin): only the members Nortenia and the host call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();
    File getDataFolder();
    FileConfiguration getConfig();
    void saveDefaultConfig();
    Server getServer();
    Logger getLogger();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
