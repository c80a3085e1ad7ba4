// Stand-in for Paper API 1.21 (Material): the constants that Nortenia's code, config.yml and
// tests name, with the members Nortenia and the host call.
package org.bukkit;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum Material {
    /**
     * AIR, CAVE_AIR and VOID_AIR take the default stack size of 64 here, while Bukkit declares
     * them with 0.
     */
    AIR, CAVE_AIR, VOID_AIR, STONE, DEEPSLATE, TUFF, ANDESITE, DIORITE, GRANITE, COBBLESTONE, DIRT, COARSE_DIRT, ROOTED_DIRT,
    PODZOL, MYCELIUM, GRASS_BLOCK, FARMLAND, OAK_LOG, OAK_PLANKS, CHEST, TORCH, SCAFFOLDING, OAK_DOOR, WHITE_BED(1),
    GRAY_STAINED_GLASS_PANE, COAL_ORE, COPPER_ORE, IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE,
    DEEPSLATE_DIAMOND_ORE, ANCIENT_DEBRIS, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK,
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING, CHERRY_SAPLING,
    MANGROVE_PROPAGULE, WHEAT, CARROTS, POTATOES, BEETROOTS, DIAMOND, EMERALD, GOLD_INGOT, GOLD_NUGGET, IRON_INGOT,
    IRON_NUGGET, PAPER, WRITABLE_BOOK(1), NAME_TAG, CLOCK, ARROW, BLAZE_ROD, NETHER_STAR, ENDER_PEARL(16), EXPERIENCE_BOTTLE,
    LIME_DYE, LIME_BANNER(16), RED_BANNER(16), PLAYER_HEAD, BARRIER, BREAD, APPLE, DIAMOND_PICKAXE(1), IRON_AXE(1),
    IRON_SWORD(1), DIAMOND_SWORD(1), NETHERITE_SWORD(1), CROSSBOW(1), SHIELD(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** Case-insensitive, with an optional "minecraft:" prefix; spaces read as underscores. Null when unknown. */
    public static @Nullable Material matchMaterial(String name) {
        // Bukkit neither trims the name nor matches the prefix in any case, so " Minecraft:stone"
        // gives STONE here and null in Paper.
        String filtered = name.trim();
        if (filtered.regionMatches(true, 0, "minecraft:", 0, 10)) filtered = filtered.substring(10);
        try {
            return valueOf(filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
