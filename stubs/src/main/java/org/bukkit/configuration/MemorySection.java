// Stand-in for Paper API 1.21 (MemorySection): an in-memory configuration section.
package org.bukkit.configuration;

import java.util.*;

import org.jetbrains.annotations.Nullable;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /** Set on the root only; nested sections look their defaults up there by full path. */
    protected @Nullable Configuration defaults;
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        this.root = this;
        this.path = "";
    }

    private MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? name : parent.path + '.' + name;
    }

    private @Nullable Object defaultOf(String relative) {
        return root.defaults == null ? null : root.defaults.get(path.isEmpty() ? relative : path + '.' + relative, null);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) section.getKeys(true).forEach(sub -> keys.add(key + '.' + sub));
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path, defaultOf(path)) != null;
    }

    @Override
    public @Nullable Object get(String path, @Nullable Object def) {
        // An empty path gives def here, whereas Bukkit returns the section itself, so contains("")
        // is false here and true in Bukkit.
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) return value != null ? value : def;
        return value instanceof ConfigurationSection child ? child.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, @Nullable Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
        } else if (map.get(path.substring(0, dot)) instanceof ConfigurationSection child) {
            child.set(path.substring(dot + 1), value);
        } else if (value != null) {
            createSection(path.substring(0, dot)).set(path.substring(dot + 1), value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            MemorySection section = new MemorySection(this, path);
            map.put(path, section);
            return section;
        }
        ConfigurationSection child = map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s : createSection(path.substring(0, dot));
        return child.createSection(path.substring(dot + 1));
    }

    /** A section found only in the defaults is created empty here, so reads through it fall back to them. */
    @Override
    public @Nullable ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        return defaultOf(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public @Nullable String getString(String path) {
        Object def = defaultOf(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public @Nullable String getString(String path, @Nullable String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, defaultOf(path) instanceof Number n ? n.intValue() : 0); }
    @Override public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return getLong(path, defaultOf(path) instanceof Number n ? n.longValue() : 0L); }
    @Override public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, defaultOf(path) instanceof Number n ? n.doubleValue() : 0D); }
    @Override public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, defaultOf(path) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    /** The list's strings, numbers and booleans as strings; empty when there is no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path, defaultOf(path)) instanceof List<?> list) {
            for (Object item : list) if (item instanceof String || item instanceof Number || item instanceof Boolean) result.add(String.valueOf(item));
        }
        return result;
    }
}
