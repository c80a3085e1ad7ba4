/*
 * Permissions a FactionRole can hold. Each has a description that serves as its label and an icon
 * Material, read through label() and icon().
 */
package org.nortenia.model;

import org.bukkit.Material;

public enum RolePermission {
    INVITE("Can invite people", Material.OAK_DOOR),
    KICK("Can kick members", Material.IRON_AXE),
    PROMOTE("Can promote people", Material.EXPERIENCE_BOTTLE),
    MANAGE_CLAIMS("Can manage claims", Material.GRASS_BLOCK),
    MANAGE_BANK("Can manage bank", Material.GOLD_INGOT),
    DECLARE_WAR("Can declare wars", Material.DIAMOND_SWORD),
    MANAGE_PLOTS("Can manage plots", Material.BLAZE_ROD),
    MANAGE_CONTRACTS("Can manage contracts", Material.WRITABLE_BOOK),
    EDIT_ROLES("Can edit roles", Material.NAME_TAG),
    /**
     * MILITARY is a permission separate from FactionRole's own military boolean, and FactionRole
     * doesn't tie the two together.
     */
    MILITARY("Counts as military", Material.SHIELD);

    private final String label;
    private final Material icon;

    RolePermission(String label, Material icon) {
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
