// Stand-in for Paper API 1.21 (JavaPlugin): only the members Nortenia calls, plus
// init and setEnabled for the host.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private @Nullable FileConfiguration config;

    /** Paper's plugin loader does this itself; the stand-in host calls it once, right after construction. */
    public final void init(Server server, String name, File dataFolder, Logger logger) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Protected in Paper; public for the stand-in host. Runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return name; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    /** Null when plugin.yml does not declare the command for this plugin. */
    public @Nullable PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    /** Read on first use from the data folder, with the jar's config.yml as defaults for missing keys. */
    @Override
    public FileConfiguration getConfig() {
        if (config != null) return config;
        config = YamlConfiguration.loadConfiguration(configFile());
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            YamlConfiguration defaults = new YamlConfiguration();
            if (in != null) defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            config.setDefaults(defaults);
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException("Cannot read the jar's config.yml", e);
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder only when none is there. */
    @Override
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save " + configFile(), e);
        }
    }
}
