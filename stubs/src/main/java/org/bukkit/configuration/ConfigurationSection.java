// Stand-in for Paper API 1.21 (ConfigurationSection): only the members Nortenia calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Paths are dotted: "bank.interest-rate" is the key interest-rate in the section bank. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    @Nullable Object get(String path, @Nullable Object def);
    /** A null value removes the key. */
    void set(String path, @Nullable Object value);
    ConfigurationSection createSection(String path);
    @Nullable ConfigurationSection getConfigurationSection(String path);
    @Nullable String getString(String path);
    @Nullable String getString(String path, @Nullable String def);
    int getInt(String path);
    int getInt(String path, int def);
    long getLong(String path);
    long getLong(String path, long def);
    double getDouble(String path);
    double getDouble(String path, double def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    List<String> getStringList(String path);
}
