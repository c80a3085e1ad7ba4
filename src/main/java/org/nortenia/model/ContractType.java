/*
 * Kinds of contract, each pairing a fixed display label with the Material used as its icon, both
 * read through label() and icon().
 */
package org.nortenia.model;

import org.bukkit.Material;

public enum ContractType {
    BOUNTY("Bounty", Material.CROSSBOW),
    RESOURCE_COLLECTION("Resource Collection", Material.CHEST),
    GUARD_DUTY("Guard Duty", Material.SHIELD),
    MERCENARY_WORK("Mercenary Work", Material.IRON_SWORD),
    CONSTRUCTION("Construction", Material.SCAFFOLDING),
    RECRUITMENT("Recruitment", Material.PLAYER_HEAD);

    private final String label;
    private final Material icon;

    ContractType(String label, Material icon) {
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
