/*
 * Covers declaring wars from the Wars menu or /f war, the checks that refuse a declaration, and
 * the war sessions in which kills score points. A declared war only scores once a session begins,
 * which the tests force by moving the schedule with restoreSchedule and advancing ticks. Reaching
 * points-to-win annexes the loser at once. A session end settles each war by score, and a Looting
 * win takes valuable blocks from the loser's claims.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Faction;
import org.nortenia.model.War;
import org.nortenia.model.WarStatus;
import org.nortenia.model.WarType;

/**
 * Jobs 19 and 20: declaring wars, and the war sessions that score and settle them.
 */
class WarTest extends ConsoleTest {

    @Test
    void warsMenuAndCommandDeclareWars() {
        start();
        found("Alice", "Wolves");
        found("Carol", "Ravens");
        found("Erin", "Herons");
        run("Alice /f");
        String out = run("Alice click 30");
        assertHas(out, "[Alice] menu: Wars");
        // Targets are listed from slot 10 with Herons before Ravens, and the player's own faction
        // is left out.
        assertHas(out, "10: Herons | Members: 1 | Claims: 0 | Click to choose war type.");
        assertHas(out, "11: Ravens | Members: 1");
        assertLacks(out, ": Wolves |");
        // Picking Ravens opens the type menu, where slot 11 is Conquest.
        assertHas(run("Alice click 11"), "[Alice] menu: Declare War");
        out = run("Alice click 11");
        assertHas(out, "[Alice] Nortenia | Wolves declared a Conquest war on Ravens.");
        assertHas(out, "[Carol] Nortenia | Wolves declared a Conquest war on Ravens.");
        // The declared war appears as an icon at slot 37 with a zero score.
        assertHas(run("Alice /f", "Alice click 30"), "37: War DECLARED | Score: 0 - 0");

        // The command matches faction names and war types regardless of case.
        assertHas(run("Alice /f war herons LOOTING"), "Wolves declared a Looting war on Herons.");
        assertEquals(2, plugin().warManager().wars().size());

        // With more factions than the rows above the wars hold, no war icon covers a faction.
        for (int i = 10; i < 30; i++) found("P" + i, "F" + i);
        assertHas(run("Alice /f", "Alice click 30"), "37: War DECLARED");
        assertLacks(run("Alice click 37"), "menu: Declare War");
    }

    @Test
    void declarationsAreRefusedForDuplicatesOwnFactionUnknownsAndRoles() {
        start();
        found("Alice", "Wolves");
        found("Carol", "Ravens");
        recruit("Alice", "Bob", "Wolves");
        run("join Dave", "Alice /f war Ravens conquest");
        // Ravens already face Wolves, so a counter-declaration is refused even with the other
        // type.
        assertHas(run("Carol /f war Wolves looting"), "Those factions already have a pending or active war.");
        assertHas(run("Alice /f war Wolves looting"), "You cannot declare war on your own faction.");
        assertHas(run("Alice /f war Nobody looting"), "No faction is named Nobody.");
        // Only conquest and looting exist, so siege is refused.
        assertHas(run("Alice /f war Ravens siege"), "Unknown war type. Use conquest, looting.");
        assertHas(run("Bob /f war Ravens looting"), "Your role cannot declare wars.");
        assertHas(run("Dave /f war Ravens looting"), "Join a faction before declaring war.");
        // Without a type the command prints its usage line.
        assertHas(run("Alice /f war Ravens"), "/f [claim|unclaim|war <faction> <type>]");
        assertEquals(1, plugin().warManager().wars().size());
    }

    @Test
    void sessionStartsAtTheBoundaryAndPointsToWinAnnexesTheLoser() {
        // A two-point target lets two kills end the war.
        start("war:", "  points-to-win: 2");
        Faction wolves = found("Alice", "Wolves");
        found("Carol", "Ravens");
        run("Carol tp 100.5 64 100.5", "Carol /f claim", "Carol leftclick 97 63 97", "Carol leftclick 99 63 99", "Carol leftclick 98 64 98", "Carol click 13", "Carol close");
        run("Alice /f war Ravens conquest");
        War war = plugin().warManager().wars().iterator().next();
        // Points set before the session must not carry over, and the kill before the session
        // starts scores nothing.
        war.attackerPoints(7);
        assertEquals(WarStatus.DECLARED, war.status());
        assertLacks(run("kill Alice Carol"), "scored");

        // A next session start of 1 is already past, so the next 20 ticks begin the session and
        // reset the points to 0.
        plugin().warManager().restoreSchedule(false, 1, 0);
        assertHas(run("tick 20"), "[Alice] Nortenia | War session started.");
        assertEquals(WarStatus.ACTIVE, war.status());
        assertEquals(0, war.attackerPoints());
        assertHas(run("kill Alice Carol"), "Wolves scored in war: 1 - 0.");
        String out = run("kill Alice Carol");
        // The second kill reaches 2 and annexes Ravens: Carol joins Wolves as an officer, Ravens'
        // claim at chunk (6, 6) (100.5 / 16 rounded down) and its plot pass to Wolves, and the
        // bank reaches 500 from Wolves' 250 plus Ravens' 250.
        assertHas(out, "Wolves won a Conquest war against Ravens by reaching the point target.");

        assertEquals(WarStatus.ENDED, war.status());
        assertFalse(plugin().factionManager().factionByName("Ravens").isPresent());
        assertEquals("officer", wolves.roleKey(uuid("Carol")));
        assertEquals(wolves.id(), plugin().factionManager().mutableClaimIndex().get(new ChunkKey("world", 6, 6)));
        assertEquals(wolves.id(), plugin().plotManager().plots().iterator().next().factionId());
        assertEquals(500.0, wolves.balance());
        assertEquals(wolves, plugin().factionManager().faction(uuid("Carol")).orElseThrow());
    }

    @Test
    void sessionEndSettlesDrawsAndLootsValuableBlocks() {
        start();
        Faction wolves = found("Alice", "Wolves");
        Faction ravens = found("Carol", "Ravens");
        Faction herons = found("Erin", "Herons");
        run("Carol tp 100.5 64 100.5", "Carol /f claim", "setblock 100 70 100 DIAMOND_BLOCK", "setblock 101 -60 101 GOLD_BLOCK", "setblock 120 70 100 DIAMOND_BLOCK");
        // With the schedule held in an active session whose values are Long.MAX_VALUE, the kill
        // below scores without the session changing.
        plugin().warManager().restoreSchedule(true, Long.MAX_VALUE, Long.MAX_VALUE);
        run("Alice /f war Ravens looting", "Alice /f war Herons conquest", "kill Alice Carol");

        // Setting the last value to 1 makes the next 20 ticks close the session and settle both
        // wars.
        plugin().warManager().restoreSchedule(true, Long.MAX_VALUE, 1);
        String out = run("tick 20");
        assertHas(out, "Wolves won a Looting war against Ravens by session score.");
        assertHas(out, "War ended in a draw: 0 - 0.");
        assertHas(out, "War session ended. Next session is queued.");
        assertTrue(plugin().warManager().wars().stream().allMatch(war -> war.status() == WarStatus.ENDED));
        assertFalse(plugin().warManager().sessionActive());

        // Wolves win the looting war 1-0 and take Ravens' whole 250 bank, leaving 500 and 0; the
        // conquest with Herons is a 0-0 draw, so Herons keep 250.
        assertEquals(500.0, wolves.balance());
        assertEquals(0.0, ravens.balance());
        assertEquals(250.0, herons.balance());
        // Both valuable blocks inside chunk (6, 6) go to the vault, the gold one even at y -60,
        // and the diamond's spot reads as air; the diamond at x 120 is in chunk 7, outside the
        // claim, so it stays.
        assertEquals(1, wolves.lootVault().get(Material.DIAMOND_BLOCK));
        assertEquals(1, wolves.lootVault().get(Material.GOLD_BLOCK));
        assertHas(run("count 100 70 100 101 70 100"), "count: AIR 2");
        assertHas(run("count 120 70 100 120 70 100"), "count: DIAMOND_BLOCK 1");
        assertTrue(plugin().warManager().wars().stream().anyMatch(war -> war.type() == WarType.CONQUEST));
    }
}
