/*
 * Checks claiming through the faction command: the claim message and the border particles, the
 * claim index kept in step with each faction's claim set, the cap built from base-claims and
 * claims-per-member, refusals by role and by ownership, and the protection listener stopping
 * outsiders while members, unclaimed land and operators get through.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.nortenia.model.ChunkKey;

/**
 * Jobs 8 and 9: claiming with the border, the claim cap, and claim protection.
 */
class ClaimTest extends ConsoleTest {

    @Test
    void claimShowsTheBorderAndUnclaimFreesTheChunk() {
        start();
        found("Alice", "Wolves");
        String out = run("Alice /f claim");
        assertHas(out, "[Alice] Nortenia | Claimed chunk 0, 0 for Wolves.");
        // One draw: 17 points on each of 4 sides and 4 corner posts of 6.
        assertHas(run("particles Alice"), "[Alice] particles: 92");
        run("tick 10");
        // Ten more ticks draw the border a second time, doubling the count to 184.
        assertHas(run("particles Alice"), "[Alice] particles: 184");
        // The index maps the chunk key to the owning faction's id, and unclaiming must clear both
        // the index and the faction's claim set.
        assertEquals(faction("Wolves").id(), plugin().factionManager().mutableClaimIndex().get(new ChunkKey("world", 0, 0)));

        out = run("Alice /f unclaim");
        assertHas(out, "Unclaimed chunk 0, 0.");
        assertTrue(faction("Wolves").claims().isEmpty());
        assertTrue(plugin().factionManager().mutableClaimIndex().isEmpty());
    }

    @Test
    void claimsStopAtTheCapAndAtLandOfOthers() {
        start("factions:", "  base-claims: 1", "  claims-per-member: 1");
        found("Alice", "Wolves");
        // Each teleport moves Alice 16 blocks east, into chunk 1 and then chunk 2, since 16 >> 4 =
        // 1 and 32 >> 4 = 2.
        run("Alice /f claim", "Alice tp 16.5 64 0.5", "Alice /f claim", "Alice tp 32.5 64 0.5");
        // With one member the cap is 1 + 1 = 2; recruiting Bob raises it to 3, so the same claim
        // then succeeds.
        assertHas(run("Alice /f claim"), "Your faction has reached its claim cap of 2.");
        recruit("Alice", "Bob", "Wolves");
        assertHas(run("Alice /f claim"), "Claimed chunk 2, 0 for Wolves.");
        assertHas(run("Bob /f claim"), "Your role cannot claim land.");

        found("Carol", "Ravens");
        assertHas(run("Carol /f claim"), "This chunk is claimed by Wolves.");
        assertHas(run("Carol /f unclaim"), "Your faction does not own this chunk.");
        // Trying to claim her own chunk again gets a message of its own, separate from the one for
        // another faction's land.
        assertHas(run("Alice tp 0.5 64 0.5", "Alice /f claim"), "This chunk already belongs to Wolves.");
        assertHas(run("join Dave", "Dave /f claim"), "Create or join a faction before claiming land.");
        assertEquals(3, faction("Wolves").claims().size());
        assertTrue(faction("Ravens").claims().isEmpty());
    }

    @Test
    void outsidersCannotBreakPlaceOrUseBlocksInAClaim() {
        start("plots:", "  give-tool-on-join: false");
        found("Alice", "Wolves");
        run("Alice /f claim", "join Bob");
        assertHas(run("Bob break 2 63 2"), "[Bob] Nortenia | This land belongs to Wolves.");
        assertHas(run("Bob place STONE 2 64 2"), "This land belongs to Wolves.");
        assertHas(run("Bob rightclick 2 63 2"), "This land belongs to Wolves.");
        // The grass block at y 63 is still there and y 64 is still air, so neither the cancelled
        // break nor the cancelled place changed the world.
        assertHas(run("count 2 63 2 2 64 2"), "count: AIR 1, GRASS_BLOCK 1");

        // Members, unclaimed land and admins pass.
        assertLacks(run("Alice break 2 63 2", "Bob break 20 63 2"), "belongs to");
        run("op Bob");
        assertLacks(run("Bob break 3 63 3"), "belongs to");
        // Alice's break in her own claim and the operator's break each turned grass into air, so
        // the count becomes two of each.
        assertHas(run("count 2 63 2 3 63 3"), "count: AIR 2, GRASS_BLOCK 2");
    }
}
