// Stand-in for Paper API 1.21 (Configuration): a root section with defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    /** Read where a path is missing and the caller gave no default of its own. */
    void setDefaults(Configuration defaults);
}
