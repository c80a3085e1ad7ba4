// Stand-in for Paper API 1.21 (NamespacedKey): only the members Nortenia and the host call.
package org.bukkit;

import java.util.Locale;

import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public final class NamespacedKey implements Key {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Bukkit also rejects keys whose namespace:key text is longer than 32767 characters; no
        // length limit applies here.
        if (namespace.isEmpty() || key.isEmpty() || !Key.parseableNamespace(namespace) || !Key.parseableValue(key)) {
            throw new IllegalArgumentException("Invalid key " + namespace + ':' + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** The namespace is the plugin's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** "namespace:key", or "key" in the minecraft namespace; null when malformed. */
    public static @Nullable NamespacedKey fromString(String text) {
        // Empty input comes back null here, whereas Bukkit throws IllegalArgumentException for
        // empty or null text.
        int colon = text.indexOf(':');
        try {
            return colon < 0 ? minecraft(text) : new NamespacedKey(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    @Override public String namespace() { return namespace; }
    @Override public String value() { return key; }
    @Override public String asString() { return namespace + ':' + key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.asString().equals(asString()); }
    @Override public int hashCode() { return asString().hashCode(); }
    @Override public String toString() { return asString(); }
}
