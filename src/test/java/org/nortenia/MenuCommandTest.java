/*
 * Checks that menu clicks run their action while no item moves, that drags in a menu come back
 * cancelled, and that /f, /contract and /plot complete subcommands, refuse the console and print
 * usage for unknown input.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Jobs 21 and 22: menus keep their items, and the commands complete.
 */
class MenuCommandTest extends ConsoleTest {

    @Test
    void menuClicksRunActionsAndNeverMoveItems() {
        start();
        run("join Alice", "Alice /f");
        // Clicks on slots 4 and 0 and a shift-click on 31 must move no item; the shift-click still
        // opens Contracts, and Alice keeps the one BLAZE_ROD given on join.
        String out = run("Alice click 4", "Alice click 0", "Alice shiftclick 31");
        assertLacks(out, "took");
        assertHas(out, "[Alice] menu: Contracts");
        assertHas(run("Alice inventory"), "[Alice] inventory: BLAZE_ROD x1");

        // A hand-built drag of dirt into slot 13 of the open menu must be cancelled once
        // dispatched.
        InventoryDragEvent drag = new InventoryDragEvent(player("Alice").getOpenInventory(), null, new ItemStack(Material.DIRT), false, Map.of(13, new ItemStack(Material.DIRT)));
        dispatch(drag);
        assertTrue(drag.isCancelled());
    }

    @Test
    void commandsCompleteSubcommandsAndTypes() {
        start();
        found("Alice", "Wolves");
        // /factions completes like /f, and after war and a faction name the two war types are
        // offered.
        assertHas(run("Alice tab /f "), "[Alice] tab: claim, unclaim, war");
        assertHas(run("Alice tab /factions un"), "[Alice] tab: unclaim");
        assertHas(run("Alice tab /f war Ravens "), "[Alice] tab: conquest, looting");
        assertHas(run("Alice tab /contract "), "[Alice] tab: create, bounty");
        assertHas(run("Alice tab /contracts create g"), "[Alice] tab: guard_duty");
        assertHas(run("Alice tab /plot "), "[Alice] tab: claim");
    }

    @Test
    void commandsNeedAPlayerAndShowUsageForUnknownSubcommands() {
        start();
        assertHas(run("console /f"), "[console] Nortenia | Only players can use this command.");
        assertHas(run("console /contract"), "Only players can use this command.");
        assertHas(run("console /plot"), "Only players can use this command.");
        run("join Alice");
        assertHas(run("Alice /plot rent"), "/plot [claim]");
        assertHas(run("Alice /contract fly x"), "/contract [create <type>|bounty <player>]");
        assertHas(run("Alice /f fly"), "/f [claim|unclaim|war <faction> <type>]");
    }
}
