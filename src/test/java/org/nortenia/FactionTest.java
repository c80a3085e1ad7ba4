/*
 * Drives the faction features through scripted console lines handed to run, then checks the text
 * each step prints and the model state left in the plugin. Each test calls start first, sometimes
 * with config lines that override one setting. It builds its factions with found and recruit
 * before clicking menu slots. Slots are fixed numbers, so a click relies on the layout asserted
 * elsewhere in this class, for example 12 for Roles, 40 for Leave Faction and 49 for Disband in
 * the faction menu.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.nortenia.model.Faction;

/**
 * Jobs 2 to 7: the main menu, founding, invites, roles and kicks, leaving and disbanding, home.
 */
class FactionTest extends ConsoleTest {

    @Test
    void mainMenuShowsProfileAndTheButtonsForEachState() {
        start();
        // Alice has no faction yet, so her menu offers Create Faction and no Leave Faction; the
        // second half repeats the check after founding to show the button set swaps.
        String out = run("join Alice", "Alice /f");
        assertHas(out, "[Alice] menu: Nortenia");
        assertHas(out, "4: Alice | Balance: 500 gold | Reputation: 0 | Stars: No ratings");
        assertHas(out, "22: Create Faction");
        assertHas(out, "31: Contracts");
        assertLacks(out, "Leave Faction");

        found("Alice", "Iron Wolves");
        out = run("Alice /factions");
        // The bank shows 250 gold while Alice's profile began with 500, and start was given no
        // config, so the claim cap of 12 is the default.
        assertHas(out, "10: Iron Wolves | Members: 1 | Claims: 0/12 | Bank: 250 gold");
        for (String button : new String[] {"12: Roles", "14: Claims", "16: Bank", "28: Plots", "30: Wars", "32: Contracts", "34: Faction Home", "40: Leave Faction", "49: Disband"}) {
            assertHas(out, button);
        }
        assertLacks(out, "Create Faction");
    }

    @Test
    void createFactionByChatPromptSanitisesTheName() {
        start();
        // Bob joins first so another player is online when Alice answers the prompt.
        run("join Bob");
        String out = run("join Alice", "Alice /f", "Alice click 22");
        assertHas(out, "[Alice] Nortenia | Faction name?");
        // The answer loses the # and ! and its doubled spaces collapse to one, giving "The Iron
        // Wolves"; the lower-case lookup below shows names are matched without regard to case.
        out = run("Alice chat The  #Iron  Wolves!");
        assertHas(out, "[Alice] Nortenia | Created The Iron Wolves. Your faction menu is ready.");
        // The answer is the prompt's alone: nobody sees it as chat.
        assertLacks(out, "<Alice>");
        Faction faction = faction("the iron wolves");
        assertTrue(faction.isLeader(uuid("Alice")));
        assertEquals(5, faction.roles().size());
        assertEquals(250.0, faction.balance());
    }

    @Test
    void factionNamesNeedALetterFitTheLimitAndAreUnique() {
        // The one-line override caps names at 10 characters, so the 11-letter "Abcdefghijk" below
        // trips the limit.
        start("factions:", "  max-name-length: 10");
        found("Alice", "Wolves");
        run("join Bob", "Bob /f");
        // "#!?" has no letter or digit, so nothing usable remains; each later attempt reopens /f
        // and clicks 22 again before answering.
        String out = run("Bob click 22", "Bob chat #!?");
        assertHas(out, "Faction names need at least one letter or number.");
        out = run("Bob /f", "Bob click 22", "Bob chat Abcdefghijk");
        assertHas(out, "Faction names can be at most 10 characters.");
        // "WOLVES" clashes with "Wolves" only when case is ignored, and the final count of one
        // proves none of the three answers made a faction.
        out = run("Bob /f", "Bob click 22", "Bob chat WOLVES");
        assertHas(out, "A faction with that name already exists.");
        assertEquals(1, plugin().factionManager().factions().size());
    }

    @Test
    void invitedPlayerJoinsAsRecruitFromTheMainMenu() {
        start();
        found("Alice", "Wolves");
        run("join Bob");
        // Slot 12 opens Roles and slot 48 there starts the invite prompt; the invite then reaches
        // Bob as a button in slot 10 of his main menu.
        String out = run("Alice /f", "Alice click 12", "Alice click 48");
        assertHas(out, "Invite which online player?");
        out = run("Alice chat Bob");
        assertHas(out, "[Alice] Nortenia | Invited Bob to Wolves.");
        assertHas(out, "[Bob] Nortenia | Alice invited you to join Wolves. Open /f to accept.");
        out = run("Bob /f");
        assertHas(out, "10: Invite: Wolves");
        out = run("Bob click 10");
        assertHas(out, "[Bob] Nortenia | Joined Wolves.");
        // Joining by invite assigns the role key recruit.
        assertEquals("recruit", faction("Wolves").roleKey(uuid("Bob")));
    }

    @Test
    void invitesFailForOfflineTargetsMissingPermissionMembersAndGoneFactions() {
        start();
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        found("Carol", "Ravens");
        // Dave joins and quits so the name of a known but offline player can be given.
        run("join Dave", "quit Dave");
        String out = run("Alice /f", "Alice click 12", "Alice click 48", "Alice chat Dave");
        assertHas(out, "That player needs to be online for a menu invite.");
        // Carol leads Ravens, so she is already in a faction.
        out = run("Alice /f", "Alice click 12", "Alice click 48", "Alice chat Carol");
        assertHas(out, "That player is already in a faction.");
        run("join Erin");
        // Bob was recruited into Wolves, and his recruit role lacks the invite permission.
        out = run("Bob /f", "Bob click 12", "Bob click 48", "Bob chat Erin");
        assertHas(out, "Your role cannot invite players.");

        // Erin opens /f while the invite is live, then Carol disbands Ravens with one shift-click,
        // so Erin's click on the stale slot 10 must find the faction gone and leave her without
        // one.
        run("Carol /f", "Carol click 12", "Carol click 48", "Carol chat Erin");
        run("Erin /f");
        run("Carol /f", "Carol shiftclick 49");
        out = run("Erin click 10");
        assertHas(out, "That faction no longer exists.");
        assertTrue(plugin().factionManager().faction(uuid("Erin")).isEmpty());
    }

    @Test
    void rolesMenuSetsRolesAndShiftClickKicks() {
        start();
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        String out = run("Alice /f", "Alice click 12");
        // Bob's row sits at slot 11 after Alice's at 10, with his profile figures copied into it.
        assertHas(out, "11: Bob | Username: Bob | Role: Recruit | Balance: 500 gold | Reputation: 0 | Stars: No ratings");
        // Clicking a member row opens Select Role for that member; there slot 12 sets Soldier and,
        // as the next test shows, slot 11 sets Officer.
        out = run("Alice click 11");
        assertHas(out, "[Alice] menu: Select Role");
        out = run("Alice click 12");
        assertHas(out, "Set Bob to Soldier.");
        assertHas(out, "Role: Soldier");
        // Shift-clicking the same member row kicks instead of opening the role menu.
        out = run("Alice shiftclick 11");
        assertHas(out, "Removed Bob from the faction.");
        assertEquals(1, faction("Wolves").members().size());
    }

    @Test
    void roleRulesGuardPromotionLeaderAndBarracksCapacity() {
        // Only one military slot is allowed, so once Carol is a Soldier it is full.
        start("plots:", "  barracks-base-military-slots: 1");
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        recruit("Alice", "Carol", "Wolves");
        // A recruit has no PROMOTE or KICK.
        String out = run("Bob /f", "Bob click 12", "Bob click 12", "Bob click 13");
        assertHas(out, "Your role cannot promote people.");
        out = run("Bob /f", "Bob click 12", "Bob shiftclick 12");
        assertHas(out, "Your role cannot kick members.");

        // Alice makes Bob an officer so the next checks run with a member who may manage roles but
        // is not leader.
        run("Alice /f", "Alice click 12", "Alice click 11", "Alice click 11");
        assertEquals("officer", faction("Wolves").roleKey(uuid("Bob")));
        // The first attempt changes Alice's role from row 10; the one after picks Bob's own row 11
        // and role slot 10. Both touch the leader role, and Bob stays an officer.
        out = run("Bob /f", "Bob click 12", "Bob click 10", "Bob click 13");
        assertHas(out, "Only the leader can alter the leader role.");
        out = run("Bob /f", "Bob click 12", "Bob click 11", "Bob click 10");
        assertHas(out, "Only the leader can alter the leader role.");
        assertEquals("officer", faction("Wolves").roleKey(uuid("Bob")));
        out = run("Bob /f", "Bob click 12", "Bob shiftclick 10");
        assertHas(out, "The faction leader cannot be kicked.");

        // Alice gives Carol (row 12) Soldier, filling the one slot; moving Bob (row 11) from
        // officer to Soldier is then refused, so that move counts as an addition.
        out = run("Alice /f", "Alice click 12", "Alice click 12", "Alice click 12");
        assertHas(out, "Set Carol to Soldier.");
        out = run("Alice /f", "Alice click 12", "Alice click 11", "Alice click 12");
        assertHas(out, "Your barracks cannot support another military member.");
        // Moving the one soldier between roles is no addition.
        out = run("Alice /f", "Alice click 12", "Alice click 12", "Alice click 12");
        assertHas(out, "Set Carol to Soldier.");
    }

    @Test
    void leaveAndDisbandFreeMembersClaimsAndPlots() {
        start();
        Faction wolves = found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        // Alice is leader of a faction with another member, so leaving is refused.
        String out = run("Alice /f", "Alice click 40");
        assertHas(out, "Transfer leadership or disband the faction first.");
        out = run("Bob /f", "Bob click 40");
        assertHas(out, "[Bob] Nortenia | You left Wolves.");
        // Bob is recruited again so a non-leader can try the disband button.
        recruit("Alice", "Bob", "Wolves");
        out = run("Bob /f", "Bob shiftclick 49");
        assertHas(out, "Only the faction leader can disband the faction.");

        // The corners span x 1..3, y 63..64 and z 1..3 inside Alice's claimed chunk, and slot 13
        // of Plot Type creates the plot that disbanding must later remove.
        run("Alice /f claim", "Alice leftclick 1 63 1", "Alice leftclick 3 63 3", "Alice leftclick 2 64 2", "Alice click 13");
        assertEquals(1, plugin().plotManager().plotsFor(wolves).size());
        // A plain click only asks for confirmation; the shift-click that follows removes the
        // faction, its claim index entries and plots, and clears every profile's faction id.
        out = run("Alice /f", "Alice click 49");
        assertHas(out, "Shift-click Disband to confirm.");
        out = run("Alice shiftclick 49");
        assertHas(out, "[Alice] Nortenia | Faction disbanded.");
        assertTrue(plugin().factionManager().factions().isEmpty());
        assertTrue(plugin().factionManager().mutableClaimIndex().isEmpty());
        assertTrue(plugin().plotManager().plots().isEmpty());
        assertTrue(plugin().factionManager().profiles().stream().allMatch(profile -> profile.factionId().isEmpty()));
    }

    @Test
    void adminMayDisbandAnotherFaction() {
        start();
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        // Bob is only a recruit, yet with op his shift-click still disbands.
        run("op Bob");
        String out = run("Bob /f", "Bob shiftclick 49");
        assertHas(out, "Faction disbanded.");
        assertFalse(plugin().factionManager().factionByName("Wolves").isPresent());
    }

    @Test
    void factionHomeIsSetByShiftClickAndVisitedByClick() {
        start();
        found("Alice", "Wolves");
        recruit("Alice", "Bob", "Wolves");
        // Click 34 visits the home and shift-click sets it; with no home set the visit fails.
        String out = run("Alice /f", "Alice click 34");
        assertHas(out, "Your faction has not set a home.");
        out = run("Bob /f", "Bob shiftclick 34");
        assertHas(out, "Your role cannot set the faction home.");
        // The home keeps Alice's exact position, fractions included, and Bob's teleport lands on
        // the same coordinates.
        run("Alice tp 40.5 70 -7.5");
        out = run("Alice /f", "Alice shiftclick 34");
        assertHas(out, "Faction home set.");
        out = run("Bob /f", "Bob click 34");
        assertHas(out, "[Bob] at 40.5 70 -7.5");
        assertHas(out, "Teleported to faction home.");
    }
}
