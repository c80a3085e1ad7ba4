/*
 * Plot kinds, each pairing a fixed display label with the Material shown as its icon.
 */
package org.nortenia.model;

import org.bukkit.Material;

public enum PlotType {
    MINE("Mine", Material.DIAMOND_PICKAXE),
    ORCHARD("Orchard", Material.OAK_SAPLING),
    FARM("Farm", Material.WHEAT),
    BARRACKS("Barracks", Material.SHIELD),
    APARTMENT("Apartment", Material.WHITE_BED),
    BANK("Bank", Material.GOLD_BLOCK);

    private final String label;
    private final Material icon;

    PlotType(String label, Material icon) {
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
