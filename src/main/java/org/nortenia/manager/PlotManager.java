/*
 * Keeps the registry of faction plots, builds new plots from three clicked corners, sells
 * apartment plots and periodically places ores, crops and saplings inside resource plots. A player
 * gets a tagged blaze rod from giveTool, and handleToolClick collects that player's corners in the
 * selections map. createFromSelection turns the stored corners and a chosen type into a plot, but
 * only after checking every chunk the bounding box touches against the faction claim index. start
 * schedules generatePlots once a minute; it runs the generator for each plot whose own interval
 * has passed, then saves.
 */
package org.nortenia.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Faction;
import org.nortenia.model.LocationData;
import org.nortenia.model.PlayerProfile;
import org.nortenia.model.Plot;
import org.nortenia.model.PlotType;
import org.nortenia.model.RolePermission;
import org.nortenia.util.Texts;

public final class PlotManager {

    // No current biome key says "mountain": mountain biomes are the peaks, slopes, windswept
    // hills, meadow and groves (the mangrove swamp is no grove).
    private static final Pattern MOUNTAIN_BIOME = Pattern.compile("PEAKS|SLOPES|WINDSWEPT|MEADOW|:GROVE|CHERRY_GROVE");

    private final NorteniaPlugin plugin;
    private final NamespacedKey plotToolKey;
    /**
     * All plots keyed by their random UUID string; the LinkedHashMap keeps insertion order, which
     * is the order generatePlots and claimApartment walk.
     */
    private final Map<String, Plot> plots = new LinkedHashMap<>();
    /**
     * Per-player corner clicks, trimmed to the latest three and always from a single world.
     */
    private final Map<UUID, List<LocationData>> selections = new LinkedHashMap<>();
    /**
     * One generator shared by every random choice below: block positions, ore rolls and crop
     * picks.
     */
    private final Random random = new Random();

    public PlotManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
        this.plotToolKey = new NamespacedKey(plugin, "plot_tool");
    }

    /**
     * Hands out the live map rather than a copy, so changes made through it change the registry
     * directly.
     */
    public Map<String, Plot> mutablePlots() { return plots; }

    /**
     * Builds a new list on each call, sorted by name without regard to case, so "mine 1" sorts
     * before "Mine 2".
     */
    public Collection<Plot> plots() {
        return plots.values().stream()
                .sorted(Comparator.comparing(Plot::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public List<Plot> plotsFor(Faction faction) {
        return plots.values().stream()
                .filter(plot -> plot.factionId().equals(faction.id()))
                .sorted(Comparator.comparing(Plot::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Touches only this map; the id list kept on the faction is not changed here.
     */
    public void removeFactionPlots(String factionId) {
        plots.values().removeIf(plot -> plot.factionId().equals(factionId));
    }

    public void start() {
        // At 20 ticks per second, 1200 ticks gives a first run after one minute and then one run a
        // minute; the per-plot interval is checked inside generatePlots, so this is only the
        // polling rate.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::generatePlots, 20L * 60L, 20L * 60L);
    }

    public void giveTool(Player player) {
        if (!plugin.getConfig().getBoolean("plots.give-tool-on-join", true)) return;
        // Any stack that already carries the tag stops the handout, so rejoining never stacks up
        // tools; empty slots reach isPlotTool as null and are rejected there.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isPlotTool(item)) return;
        }
        ItemStack tool = new ItemStack(Material.BLAZE_ROD);
        ItemMeta meta = tool.getItemMeta();
        meta.displayName(Texts.bold("Plot Tool", Texts.GOLD));
        meta.lore(Texts.lore(
                Texts.muted("Click three corners inside faction claims."),
                Texts.text("Corner 3 opens the plot type menu.", Texts.GREEN)
        ));
        // The byte tag, not the material or the name, is what marks the tool, so a renamed tool
        // still counts and an ordinary blaze rod does not.
        meta.getPersistentDataContainer().set(plotToolKey, PersistentDataType.BYTE, (byte)1);
        tool.setItemMeta(meta);
        player.getInventory().addItem(tool);
    }

    public boolean isPlotTool(ItemStack item) {
        // Each cheap check short-circuits before the persistent data container is read.
        if (item == null || item.getType() != Material.BLAZE_ROD || !item.hasItemMeta()) return false;
        Byte value = item.getItemMeta().getPersistentDataContainer().get(plotToolKey, PersistentDataType.BYTE);
        return value != null && value == 1;
    }

    public void handleToolClick(Player player, Location clicked) {
        Optional<Faction> optionalFaction = plugin.factionManager().faction(player);
        if (optionalFaction.isEmpty()) { plugin.messages().error(player, "Join a faction before creating plots."); return; }
        if (!plugin.factionManager().hasPermission(player, RolePermission.MANAGE_PLOTS)) { plugin.messages().error(player, "Your role cannot manage plots."); return; }
        Faction faction = optionalFaction.get();
        // Unclaimed land yields null, and faction.id().equals(null) is false, so wilderness is
        // rejected along with other factions' land.
        String owner = plugin.factionManager().ownerAt(clicked).orElse(null);
        if (!faction.id().equals(owner)) {
            plugin.messages().error(player, "Plot corners must be inside your faction's claimed chunks.");
            return;
        }
        List<LocationData> corners = selections.computeIfAbsent(player.getUniqueId(), ignored -> new ArrayList<>());
        // Clicking in another world discards the earlier corners, so a selection never spans
        // worlds.
        if (!corners.isEmpty() && !corners.getFirst().world().equals(clicked.getWorld().getName())) corners.clear();
        corners.add(LocationData.block(clicked));
        if (corners.size() < 3) {
            // After the first click this reads "Corner 1 selected. Select 2 more."
            plugin.messages().send(player, Texts.text("Corner " + corners.size() + " selected. Select " + (3 - corners.size()) + " more.", Texts.GREEN));
            return;
        }
        // Keeps only the three newest corners: a fourth click turns [A, B, C, D] into [B, C, D]
        // and reopens the type menu.
        if (corners.size() > 3) corners.subList(0, corners.size() - 3).clear();
        plugin.messages().send(player, Texts.text("Three corners selected. Choose a plot type.", Texts.GOLD));
        plugin.menuService().openPlotType(player);
    }

    public List<LocationData> selection(Player player) {
        // Returns the live list, or an immutable empty list when the player has no selection.
        return selections.getOrDefault(player.getUniqueId(), List.of());
    }

    public void clearSelection(Player player) { selections.remove(player.getUniqueId()); }

    public void createFromSelection(Player player, PlotType type) {
        Optional<Faction> optionalFaction = plugin.factionManager().faction(player);
        if (optionalFaction.isEmpty()) { plugin.messages().error(player, "Join a faction before creating plots."); return; }
        List<LocationData> corners = selections.get(player.getUniqueId());
        if (corners == null || corners.size() < 3) { plugin.messages().error(player, "Select three plot corners with the Plot Tool first."); return; }
        String world = corners.getFirst().world();
        if (corners.stream().anyMatch(c -> !c.world().equals(world))) { plugin.messages().error(player, "All plot corners must be in the same world."); return; }
        // The bounding box of the corners, inclusive on both ends: corners (10,64,-5), (20,70,3)
        // and (15,60,0) give min (10,60,-5) and max (20,70,3). The orElse fallbacks are never
        // reached because at least three corners are present.
        int minX = corners.stream().mapToInt(c -> (int)c.x()).min().orElse(0);
        int minY = corners.stream().mapToInt(c -> (int)c.y()).min().orElse(0);
        int minZ = corners.stream().mapToInt(c -> (int)c.z()).min().orElse(0);
        int maxX = corners.stream().mapToInt(c -> (int)c.x()).max().orElse(0);
        int maxY = corners.stream().mapToInt(c -> (int)c.y()).max().orElse(0);
        int maxZ = corners.stream().mapToInt(c -> (int)c.z()).max().orElse(0);
        Faction faction = optionalFaction.get();
        // Shifting right by 4 floors the division by 16, so x = -5 falls in chunk -1. Every chunk
        // the box overlaps must belong to the faction: x from 10 to 20 spans chunks 0 and 1, and
        // one foreign or unclaimed chunk aborts the whole plot.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                String owner = plugin.factionManager().mutableClaimIndex().get(new ChunkKey(world, cx, cz));
                if (!faction.id().equals(owner)) {
                    plugin.messages().error(player, "The whole plot must sit inside your faction claims.");
                    return;
                }
            }
        }
        String id = UUID.randomUUID().toString();
        // The number is how many plots of this type the faction already has, plus one, so a third
        // farm is named with the type label followed by 3.
        long count = plots.values().stream().filter(p -> p.factionId().equals(faction.id()) && p.type() == type).count() + 1L;
        Plot plot = new Plot(id, faction.id(), type.label() + " " + count, type, world, minX, minY, minZ, maxX, maxY, maxZ);
        // Only apartments get a price, taken from config with a default of 100.
        if (type == PlotType.APARTMENT) plot.price(plugin.getConfig().getDouble("plots.apartment-default-price", 100.0D));
        plots.put(id, plot);
        // The id is recorded on the faction as well as in the map, and both stores need to agree.
        faction.plots().add(id);
        clearSelection(player);
        plugin.saveData();
        plugin.messages().success(player, "Created " + plot.name() + " for " + faction.name() + ".");
        plugin.menuService().openPlots(player);
    }

    public void claimApartment(Player player) {
        Optional<Faction> optionalFaction = plugin.factionManager().faction(player);
        if (optionalFaction.isEmpty()) { plugin.messages().error(player, "Join a faction before claiming an apartment."); return; }
        Faction faction = optionalFaction.get();
        // The first apartment of the player's faction that contains the player is picked before
        // the owner check, so where apartments overlap, only the first in map order is considered.
        Optional<Plot> target = plots.values().stream()
                .filter(p -> p.type() == PlotType.APARTMENT)
                .filter(p -> p.factionId().equals(faction.id()))
                .filter(p -> p.contains(player.getLocation()))
                .findFirst();
        if (target.isEmpty()) { plugin.messages().error(player, "Stand inside an unowned apartment plot first."); return; }
        Plot plot = target.get();
        if (plot.owner().isPresent()) { plugin.messages().error(player, "That apartment already has an owner."); return; }
        PlayerProfile profile = plugin.factionManager().profile(player);
        if (profile.balance() < plot.price()) { plugin.messages().error(player, "You need " + Texts.moneyPlain(plot.price()) + " to claim this apartment."); return; }
        // Money moves from the player's balance into the faction's balance, and only after the
        // balance check above.
        profile.addBalance(-plot.price());
        faction.addBalance(plot.price());
        plot.owner(player.getUniqueId());
        plugin.saveData();
        plugin.messages().success(player, "You now own " + plot.name() + ".");
    }

    /**
     * With the defaults of 5 base slots and 3 per barracks, a faction with two barracks gets 5 + 2
     * × 3 = 11.
     */
    public int militaryCapacity(Faction faction) {
        int base = plugin.getConfig().getInt("plots.barracks-base-military-slots", 5);
        int perBarracks = plugin.getConfig().getInt("plots.barracks-bonus-military-slots", 3);
        long barracks = plotsFor(faction).stream().filter(p -> p.type() == PlotType.BARRACKS).count();
        return base + (int)barracks * perBarracks;
    }

    public long plotCount(Faction faction, PlotType type) {
        return plotsFor(faction).stream().filter(p -> p.type() == type).count();
    }

    private void generatePlots() {
        // Minutes are converted to milliseconds: the default of 10 gives 600000.
        long intervalMillis = plugin.getConfig().getLong("plots.generation-interval-minutes", 10L) * 60_000L;
        long now = System.currentTimeMillis();
        for (Plot plot : plots.values()) {
            if (now - plot.lastGeneratedAt() < intervalMillis) continue;
            switch (plot.type()) {
                case MINE -> generateMine(plot);
                case FARM -> generateFarm(plot);
                case ORCHARD -> generateOrchard(plot);
                default -> {}
            }
            // The timestamp is advanced for every plot that is due, including types with no
            // generator and plots whose world is not loaded.
            plot.lastGeneratedAt(now);
        }
        plugin.saveData();
    }

    private void generateMine(Plot plot) {
        World world = Bukkit.getWorld(plot.world());
        if (world == null) return;
        // Attempts, not placements: min(config cap, max(8, volume / 64)). A 10×10×10 plot of 1000
        // blocks gets 15 attempts, and tiny plots still get 8. Only replaceable blocks change.
        int limit = Math.min(plugin.getConfig().getInt("plots.max-generated-blocks-per-plot", 96), Math.max(8, plot.volume() / 64));
        // The biome is sampled once, at the minimum corner, with y raised to the world's minimum
        // height, and it applies to the whole plot.
        Biome biome = world.getBiome(plot.minX(), Math.max(world.getMinHeight(), plot.minY()), plot.minZ());
        for (int i = 0; i < limit; i++) {
            Block block = randomBlock(world, plot);
            // Air also counts as replaceable, so ore can appear in open space inside the plot.
            if (canReplaceMine(block.getType())) block.setType(oreForBiome(biome));
        }
    }

    private void generateOrchard(Plot plot) {
        World world = Bukkit.getWorld(plot.world());
        if (world == null) return;
        // Uses a sparser rate than mines (volume / 128, at least 4). Each random column is scanned
        // upward, and a column with no soil under air gets nothing.
        int limit = Math.min(plugin.getConfig().getInt("plots.max-generated-blocks-per-plot", 96), Math.max(4, plot.volume() / 128));
        Material sapling = saplingForBiome(world.getBiome(plot.minX(), Math.max(world.getMinHeight(), plot.minY()), plot.minZ()));
        for (int i = 0; i < limit; i++) {
            int x = randomBetween(plot.minX(), plot.maxX());
            int z = randomBetween(plot.minZ(), plot.maxZ());
            // Stopping at maxY - 1 keeps the block above inside the plot.
            for (int y = plot.minY(); y <= plot.maxY() - 1; y++) {
                Block soil = world.getBlockAt(x, y, z);
                Block above = world.getBlockAt(x, y + 1, z);
                if (isSoil(soil.getType()) && above.getType().isAir()) {
                    above.setType(sapling);
                    break;
                }
            }
        }
    }

    private void generateFarm(Plot plot) {
        World world = Bukkit.getWorld(plot.world());
        if (world == null) return;
        int limit = Math.min(plugin.getConfig().getInt("plots.max-generated-blocks-per-plot", 96), Math.max(8, plot.volume() / 96));
        Material[] crops = new Material[]{Material.WHEAT, Material.CARROTS, Material.POTATOES, Material.BEETROOTS};
        for (int i = 0; i < limit; i++) {
            int x = randomBetween(plot.minX(), plot.maxX());
            int z = randomBetween(plot.minZ(), plot.maxZ());
            for (int y = plot.minY(); y <= plot.maxY() - 1; y++) {
                Block soil = world.getBlockAt(x, y, z);
                Block above = world.getBlockAt(x, y + 1, z);
                // Unlike orchards, existing farmland is accepted, so crops can be replanted on
                // tilled ground; the soil is tilled and one of the four crops is picked at random.
                if ((isSoil(soil.getType()) || soil.getType() == Material.FARMLAND) && above.getType().isAir()) {
                    soil.setType(Material.FARMLAND);
                    above.setType(crops[random.nextInt(crops.length)]);
                    break;
                }
            }
        }
    }

    private Block randomBlock(World world, Plot plot) {
        int x = randomBetween(plot.minX(), plot.maxX());
        int y = randomBetween(plot.minY(), plot.maxY());
        int z = randomBetween(plot.minZ(), plot.maxZ());
        return world.getBlockAt(x, y, z);
    }

    /**
     * Both bounds are inclusive: (3, 5) gives 3 + nextInt(3), so 3 to 5. Equal or reversed bounds
     * return min.
     */
    private int randomBetween(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min + 1);
    }

    private boolean canReplaceMine(Material material) {
        return material.isAir() || material == Material.STONE || material == Material.DEEPSLATE
                || material == Material.TUFF || material == Material.ANDESITE || material == Material.DIORITE
                || material == Material.GRANITE || material == Material.COBBLESTONE;
    }

    private Material oreForBiome(Biome biome) {
        // A namespaced key such as "minecraft:jagged_peaks" becomes "MINECRAFT:JAGGED_PEAKS"
        // before matching.
        String biomeKey = biome.key().asString().toUpperCase(Locale.ROOT);
        // One roll feeds every threshold, so the bands add up. In a plain biome the split is
        // diamond 2.5%, redstone 4.5%, lapis 4%, iron 14%, copper 17%, coal 23% and stone 35%, and
        // a roll of 0.30 gives copper. In badlands, rolls under 0.18 become gold, which takes over
        // diamond, redstone, lapis and part of iron; the badlands test runs before the mountain
        // test.
        double roll = random.nextDouble();
        if (biomeKey.contains("BADLANDS") && roll < 0.18D) return Material.GOLD_ORE;
        if (MOUNTAIN_BIOME.matcher(biomeKey).find() && roll < 0.08D) return Material.EMERALD_ORE;
        if (roll < 0.025D) return Material.DIAMOND_ORE;
        if (roll < 0.07D) return Material.REDSTONE_ORE;
        if (roll < 0.11D) return Material.LAPIS_ORE;
        if (roll < 0.25D) return Material.IRON_ORE;
        if (roll < 0.42D) return Material.COPPER_ORE;
        if (roll < 0.65D) return Material.COAL_ORE;
        return Material.STONE;
    }

    private Material saplingForBiome(Biome biome) {
        String biomeKey = biome.key().asString().toUpperCase(Locale.ROOT);
        // The first matching substring wins in this order, so "OLD_GROWTH_PINE_TAIGA" gives spruce
        // and "DARK_FOREST" gives dark oak.
        if (biomeKey.contains("JUNGLE")) return Material.JUNGLE_SAPLING;
        if (biomeKey.contains("TAIGA")) return Material.SPRUCE_SAPLING;
        if (biomeKey.contains("BIRCH")) return Material.BIRCH_SAPLING;
        if (biomeKey.contains("SAVANNA")) return Material.ACACIA_SAPLING;
        if (biomeKey.contains("DARK")) return Material.DARK_OAK_SAPLING;
        if (biomeKey.contains("CHERRY")) return Material.CHERRY_SAPLING;
        if (biomeKey.contains("MANGROVE")) return Material.MANGROVE_PROPAGULE;
        return Material.OAK_SAPLING;
    }

    /**
     * Farmland is not listed, so orchards never plant on tilled ground; generateFarm adds it
     * separately.
     */
    private boolean isSoil(Material material) {
        return material == Material.GRASS_BLOCK || material == Material.DIRT || material == Material.COARSE_DIRT
                || material == Material.ROOTED_DIRT || material == Material.PODZOL || material == Material.MYCELIUM;
    }
}
