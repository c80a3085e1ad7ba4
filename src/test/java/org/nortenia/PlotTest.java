/*
 * Exercises plot making with the blaze-rod tool: three corner clicks inside a faction's claims
 * open a type menu, and the chosen slot creates a named plot. It then covers the refusals, and
 * apartment sales charged to the buyer and paid to the faction bank. Last comes timed
 * regeneration, which fills mines, farms and orchards with blocks suited to the biome. Tests
 * advance time with tick and inspect blocks with count over an inclusive box.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.nortenia.model.Faction;
import org.nortenia.model.Plot;
import org.nortenia.model.PlotType;

/**
 * Jobs 12 to 14: the plot tool, plot creation, the Plots menu, apartments and generation.
 */
class PlotTest extends ConsoleTest {

    @Test
    void plotToolIsGivenOnceAndThreeCornersMakeAPlot() {
        start();
        // Joining, quitting and joining again still leaves one rod, so the tool is handed out once
        // per player.
        assertHas(run("join Alice", "quit Alice", "join Alice", "Alice inventory"), "[Alice] inventory: BLAZE_ROD x1");
        found("Alice", "Wolves");
        run("Alice /f claim");
        assertHas(run("Alice leftclick 1 63 1"), "Corner 1 selected. Select 2 more.");
        assertHas(run("Alice rightclick 4 63 4"), "Corner 2 selected. Select 1 more.");
        // Corners (1, 63, 1), (4, 63, 4) and (2, 66, 2) bound x 1..4, y 63..66 and z 1..4, giving
        // the volume 4x4x4 = 64 shown below.
        String out = run("Alice leftclick 2 66 2");
        assertHas(out, "Three corners selected. Choose a plot type.");
        assertHas(out, "[Alice] menu: Plot Type");
        // Slot 14 of Plot Type makes an Apartment; the regeneration test below uses 10 for a mine,
        // 12 for a farm and 11 for an orchard.
        out = run("Alice click 14");
        assertHas(out, "Created Apartment 1 for Wolves.");
        assertHas(out, "10: Apartment 1 | Type: Apartment | Volume: 64 | Owner: Unowned | Price: 100 gold");
        // The tool click changes no block.
        assertHas(run("count 1 63 1 1 63 1"), "count: GRASS_BLOCK 1");
    }

    @Test
    void plotCreationNeedsFactionPermissionOwnClaimsAndThreeCorners() {
        start();
        run("join Dave");
        // Dave has no faction, which is checked before any corner rule.
        assertHas(run("Dave leftclick 1 63 1"), "Join a faction before creating plots.");
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        run("Alice /f claim");
        // Bob is a recruit, and that role cannot manage plots.
        assertHas(run("Bob leftclick 1 63 1"), "Your role cannot manage plots.");
        // x 20 lies in chunk 1, while 1 63 1 is accepted next, so only chunk (0, 0) is claimed
        // here.
        assertHas(run("Alice leftclick 20 63 1"), "Plot corners must be inside your faction's claimed chunks.");
        run("Alice leftclick 1 63 1");
        // Only one corner is chosen, so creating from the Plots menu through slot 47 and type slot
        // 10 is refused.
        assertHas(run("Alice /plot", "Alice click 47", "Alice click 10"), "Select three plot corners with the Plot Tool first.");

        // Every corner is claimed, but the box between them crosses an unclaimed chunk.
        run("Alice tp 16.5 64 16.5", "Alice /f claim", "Alice leftclick 17 63 17", "Alice leftclick 2 63 2");
        // After claiming chunk (1, 1) from x and z 16.5, the corners 1 63 1, 17 63 17 and 2 63 2
        // span x and z 1..17, which also covers the unclaimed chunks (1, 0) and (0, 1).
        assertHas(run("Alice click 10"), "The whole plot must sit inside your faction claims.");
        assertTrue(plugin().plotManager().plots().isEmpty());
    }

    @Test
    void plotsMenuListsPlotsAndMembersBuyApartments() {
        start();
        Faction wolves = found("Alice", "Wolves");
        run("Alice /f claim", "Alice leftclick 1 63 1", "Alice leftclick 4 63 4", "Alice leftclick 2 66 2", "Alice click 14");
        recruit("Alice", "Bob", "Wolves");
        assertHas(run("Bob /plot"), "10: Apartment 1 | Type: Apartment");
        assertHas(run("Bob close", "Bob /plot claim"), "Stand inside an unowned apartment plot first.");
        // Standing at 2.5, 64, 2.5 puts Bob inside the apartment; the 100 gold price moves from
        // his 500 to the Wolves bank of 250, giving 400 and 350.
        assertHas(run("Bob tp 2.5 64 2.5", "Bob /plot claim"), "[Bob] Nortenia | You now own Apartment 1.");
        assertEquals(400.0, plugin().factionManager().profile(uuid("Bob")).orElseThrow().balance());
        assertEquals(350.0, wolves.balance());
        assertHas(run("Bob /plot"), "Owner: Bob");
        // Slot 49 of the Plots menu buys the apartment the player stands in and refuses one that
        // is already owned.
        assertHas(run("Alice tp 2.5 64 2.5", "Alice /plot", "Alice click 49"), "That apartment already has an owner.");
        assertHas(run("join Dave", "Dave tp 2.5 64 2.5", "Dave /plot claim"), "Join a faction before claiming an apartment.");
    }

    @Test
    void apartmentNeedsThePrice() {
        // A price of 900 exceeds Alice's 500 gold.
        start("plots:", "  apartment-default-price: 900");
        found("Alice", "Wolves");
        run("Alice /f claim", "Alice leftclick 1 63 1", "Alice leftclick 4 63 4", "Alice leftclick 2 66 2", "Alice click 14");
        assertHas(run("Alice tp 2.5 64 2.5", "Alice /plot claim"), "You need 900 gold to claim this apartment.");
    }

    @Test
    void dueMinesFarmsAndOrchardsRegenerateForTheBiome() {
        start();
        found("Alice", "Wolves");
        // Taiga is the biome whose saplings show up below as spruce.
        run("Alice /f claim", "biome minecraft:taiga");
        // The mine fills the chunk's column from y 40 to 55, while the farm and orchard split the
        // chunk into x 0..7 and x 8..15, each from y 63 to 64.
        run("Alice leftclick 0 40 0", "Alice leftclick 15 55 15", "Alice leftclick 8 50 8", "Alice click 10");
        run("Alice leftclick 0 63 0", "Alice leftclick 7 64 15", "Alice leftclick 3 63 3", "Alice click 12");
        run("Alice leftclick 8 63 0", "Alice leftclick 15 64 15", "Alice leftclick 9 63 9", "Alice click 11");
        // After 1200 ticks every new plot has generated once, as each lastGeneratedAt turns
        // positive.
        run("tick 1200");
        assertTrue(run("count 0 40 0 15 55 15").contains("_ORE"), "the mine holds ores");
        String farmland = run("count 0 63 0 7 63 15");
        String crops = run("count 0 64 0 7 64 15");
        // The farm's floor becomes farmland and the row above holds crops, so the regex accepts
        // any of the four kinds.
        assertHas(farmland, "FARMLAND");
        assertTrue(crops.matches("(?s).*(WHEAT|CARROTS|POTATOES|BEETROOTS).*"), crops);
        assertHas(run("count 8 64 0 15 64 15"), "SPRUCE_SAPLING");
        assertTrue(plugin().plotManager().plots().stream().allMatch(plot -> plot.lastGeneratedAt() > 0));
    }

    @Test
    void badlandsMinesYieldGoldAndPlotsWaitForTheirInterval() {
        start();
        found("Alice", "Wolves");
        run("Alice /f claim", "biome minecraft:badlands");
        run("Alice leftclick 0 40 0", "Alice leftclick 15 55 15", "Alice leftclick 8 50 8", "Alice click 10", "tick 1200");
        // In badlands the mine's output includes gold ore.
        assertHas(run("count 0 40 0 15 55 15"), "GOLD_ORE");
        Plot mine = plugin().plotManager().plots().iterator().next();
        assertEquals(PlotType.MINE, mine.type());
        long generated = mine.lastGeneratedAt();
        // Another 1200 ticks leave lastGeneratedAt unchanged, so this plot's regeneration interval
        // is longer than that.
        run("tick 1200");
        assertEquals(generated, mine.lastGeneratedAt());
    }
}
