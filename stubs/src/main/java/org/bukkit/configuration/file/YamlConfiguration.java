// Stand-in for Paper API 1.21 (YamlConfiguration): read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Default LoaderOptions keep snakeyaml's alias and code point limits, which Bukkit raises
        // to Integer.MAX_VALUE.
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override
    public String saveToString() {
        // Comments from the loaded file are not written back, unlike Bukkit, which keeps them by
        // default.
        return yaml().dump(toMap(this));
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            values.put(key, value instanceof ConfigurationSection child ? toMap(child) : value);
        }
        return values;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage());
        }
        map.clear();
        if (loaded instanceof Map<?, ?> values) fill(this, values);
        else if (loaded != null) throw new InvalidConfigurationException("Top level is not a map");
    }

    /** YAML nulls are left out, so "key: null" reads back as absent. */
    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) fill(section.createSection(String.valueOf(key)), child);
            else if (value != null) section.set(String.valueOf(key), value);
        });
    }

    /** Empty when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this at SEVERE with the stack trace; here only the message reaches
            // standard error.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
