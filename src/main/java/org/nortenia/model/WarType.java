package org.nortenia.model;

import org.bukkit.Material;

/**
 * Each war type pairs a display label with an icon material.
 */
public enum WarType {
    CONQUEST("Conquest", Material.NETHERITE_SWORD),
    LOOTING("Looting", Material.CHEST);

    private final String label;
    private final Material icon;

    WarType(String label, Material icon) {
        this.label = label;
        this.icon = icon;
    }

    public String label() {
        return label;
    }

    public Material icon() {
        return icon;
    }
}
