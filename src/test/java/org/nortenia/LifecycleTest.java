/*
 * Checks that the plugin writes config.yml on start, saves its state to data.yml and reads it back
 * on restart. It also checks that loading drops bad entries one by one instead of failing. The
 * first test builds one of each saved thing through menus and commands: role, claim, home,
 * deposit, plot, contract, war, loot and war schedule. It then compares each after restart. The
 * second writes data.yml by hand before start, mixing good and broken entries, and checks which
 * survive.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Contract;
import org.nortenia.model.ContractStatus;
import org.nortenia.model.Faction;
import org.nortenia.model.Plot;
import org.nortenia.model.War;
import org.nortenia.model.WarStatus;

/**
 * Job 1: enabling, saving on stop, and the restart that brings the state back.
 */
class LifecycleTest extends ConsoleTest {

    @Test
    void restartBringsBackTheSavedState() {
        start();
        assertHas(output(), "[log] Nortenia enabled.");
        assertTrue(Files.exists(dataFolder.resolve("config.yml")));
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        found("Carol", "Ravens");
        run("Alice /f", "Alice click 12", "Alice click 11", "Alice click 11");
        // Alice stands at x -20.5, z -3.5, so the claim is chunk (-2, -1), since floor(-20.5/16) =
        // -2 and floor(-3.5/16) = -1; shift-click 34 sets the home there, and bank slots 16 then
        // 20 move 250 of her gold into Wolves, giving the 500 balance checked later.
        run("Alice tp -20.5 64 -3.5", "Alice /f claim", "Alice /f", "Alice shiftclick 34", "Alice click 16", "Alice click 20", "Alice close");
        // The corners span x -20..-18, y 63..65 and z -3..-1, a 3x3x3 box, which is where the
        // volume of 27 checked after restart comes from.
        run("Alice leftclick -20 63 -3", "Alice leftclick -18 63 -1", "Alice leftclick -19 65 -2", "Alice click 14");
        // Bob creates a contract naming Carol and Carol accepts it; after restart Bob reads 400 of
        // his starting 500 gold, so the 100 taken by these steps must persist too.
        run("Bob /contract", "Bob click 47", "Bob click 10", "Bob click 23", "Bob chat Carol", "Bob click 40", "Carol /contract", "Carol click 10", "Carol click 20");
        run("Alice /f war Ravens looting");
        // These values are set straight on the model so the restart must carry state that no menu
        // step in this test produced.
        faction("Wolves").lootVault().put(Material.EMERALD_BLOCK, 3);
        // The second argument comes back after restart through nextSessionStart.
        plugin().warManager().restoreSchedule(false, 123456789L, 0);

        restart();
        assertTrue(Files.exists(dataFolder.resolve("data.yml")));
        Faction wolves = faction("wolves");
        assertEquals("officer", wolves.roleKey(uuid("Bob")));
        assertEquals(List.of(new ChunkKey("world", -2, -1)), List.copyOf(wolves.claims()));
        assertEquals(wolves.id(), plugin().factionManager().mutableClaimIndex().get(new ChunkKey("world", -2, -1)));
        assertEquals(-20.5, wolves.home().orElseThrow().x());
        assertEquals(250.0, wolves.memberDeposits().get(uuid("Alice")));
        assertEquals(500.0, wolves.balance());
        assertEquals(3, wolves.lootVault().get(Material.EMERALD_BLOCK));
        Plot plot = plugin().plotManager().plotsFor(wolves).getFirst();
        assertEquals("Apartment 1", plot.name());
        assertEquals(27, plot.volume());
        Contract contract = plugin().contractManager().contracts().iterator().next();
        assertEquals(ContractStatus.ACTIVE, contract.status());
        assertEquals(uuid("Carol"), contract.claimer().orElseThrow());
        assertEquals("Carol", contract.targetName().orElseThrow());
        War war = plugin().warManager().wars().iterator().next();
        assertEquals(WarStatus.DECLARED, war.status());
        assertEquals(123456789L, plugin().warManager().nextSessionStart());
        assertEquals(400.0, plugin().factionManager().profile(uuid("Bob")).orElseThrow().balance());
        assertTrue(plugin().factionManager().factionByName("Ravens").isPresent());
    }

    @Test
    void loadSkipsMalformedEntries() throws IOException {
        // The offline-mode UUID Bukkit gives a name is the name-based UUID of "OfflinePlayer:"
        // plus that name, so this matches the player who later joins as Alice.
        String leader = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString();
        // Besides the bad claims and material inside f1, the entries expected to vanish are the
        // non-UUID player key, f2 with a non-UUID leader, p2, c2 with a non-UUID giver, c3 with
        // type HEIST, and w2 with type SIEGE.
        Files.writeString(dataFolder.resolve("data.yml"), String.join("\n",
                "players:",
                "  not-a-uuid: {name: Ghost}",
                "  " + leader + ": {name: Alice, balance: 42.5, factionId: f1, ratings: {bad: 5}}",
                "factions:",
                "  f1:",
                "    name: Wolves",
                "    leader: " + leader,
                "    claims: ['world:-3:7', 'world:x:1', 'nonsense']",
                "    lootVault: {DIAMOND_BLOCK: 2, NOT_A_BLOCK: 9}",
                "  f2: {name: Leaderless, leader: nobody}",
                "plots:",
                "  p1: {factionId: f1, name: Mine 1, type: MINE, maxX: 3, maxY: 3, maxZ: 3}",
                "  p2: {factionId: f1, name: Odd 1, type: CASTLE}",
                "contracts:",
                "  c1: {type: BOUNTY, giver: " + leader + ", status: open}",
                "  c2: {type: BOUNTY, giver: nobody}",
                "  c3: {type: HEIST, giver: " + leader + "}",
                "wars:",
                "  w1: {attackerId: f1, defenderId: f9, type: looting, status: BOGUS}",
                "  w2: {attackerId: f1, defenderId: f9, type: SIEGE}",
                ""));
        start();
        // Claims 1/12 shows that only 'world:-3:7' survived the three claim strings.
        assertHas(run("join Alice", "Alice /f"), "10: Wolves | Members: 1 | Claims: 1/12");
        Faction wolves = faction("Wolves");
        assertEquals(1, plugin().factionManager().factions().size());
        assertEquals(List.of(new ChunkKey("world", -3, 7)), List.copyOf(wolves.claims()));
        // NOT_A_BLOCK is dropped while DIAMOND_BLOCK keeps its count.
        assertEquals(Map.of(Material.DIAMOND_BLOCK, 2), wolves.lootVault());
        // The saved faction lists no roles, yet loads with five.
        assertEquals(5, wolves.roles().size());
        // Alice's join must reuse the loaded profile rather than add a second one, and the bad
        // rating does not cost her the saved 42.5 balance.
        assertEquals(1, plugin().factionManager().profiles().stream().filter(profile -> profile.name().equals("Alice")).count());
        assertEquals(42.5, plugin().factionManager().profile(uuid("Alice")).orElseThrow().balance());
        // p1 gives only maxima of 3, and the volume of 64 is a 4x4x4 box from 0 to 3 inclusive.
        assertEquals(64, plugin().plotManager().plots().iterator().next().volume());
        assertEquals(1, plugin().plotManager().plots().size());
        // Lower-case "open" is read as OPEN, and w1 loads as DECLARED despite status BOGUS and its
        // lower-case type.
        assertEquals(ContractStatus.OPEN, plugin().contractManager().contracts().iterator().next().status());
        assertEquals(1, plugin().contractManager().contracts().size());
        assertEquals(WarStatus.DECLARED, plugin().warManager().wars().iterator().next().status());
        assertEquals(1, plugin().warManager().wars().size());
    }
}
