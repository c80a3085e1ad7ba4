/*
 * Exercises contracts end to end through menus and chat: the builder reached from the contract
 * list, accepting and turning in work, kills that feed bounties and mercenary work, guard duty
 * timed by ticks, cancelling with a refund, rating the giver, and the suggested-bounty command.
 * The publish and onNewest helpers count on the newest contract coming first in the manager's
 * collection and sitting at slot 10 of the list. That lets a test keep the returned object and act
 * on it by slot. Players start with 500 gold, and the default 100 reward is escrowed when a
 * contract is published.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.nortenia.model.Contract;
import org.nortenia.model.ContractStatus;
import org.nortenia.model.PlayerProfile;

/**
 * Jobs 15 to 18: the contract builder, contract work, kills and the suggested bounty.
 */
class ContractTest extends ConsoleTest {

    /**
     * Publishes through the builder; typeSlot picks the type in the Contract Type menu.
     */
    Contract publish(String giver, int typeSlot, String... builderLines) {
        // Contracts list newest first by creation time, so each one gets its own millisecond.
        try {
            Thread.sleep(2);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
        // Slot 47 opens the type picker and typeSlot picks a type, which opens the builder; slot
        // 40 then publishes.
        run(giver + " /contract", giver + " click 47", giver + " click " + typeSlot);
        for (String line : builderLines) run(giver + " " + line);
        run(giver + " click 40", giver + " close");
        // This relies on the newest-first order that the pause above secures; two contracts made
        // in the same millisecond could otherwise return the older one.
        return plugin().contractManager().contracts().iterator().next();
    }

    /**
     * Opens the newest contract's details and clicks one of its buttons.
     */
    String onNewest(String player, int button) {
        // Slot 10 is the first entry in the list, the newest contract; buttons 20, 22, 24 and 31
        // accept, turn in, mark complete and cancel, as the messages in the tests show.
        return run(player + " /contract", player + " click 10", player + " click " + button);
    }

    PlayerProfile profile(String player) {
        return plugin().factionManager().profile(uuid(player)).orElseThrow();
    }

    @Test
    void builderPromptsForEveryFieldAndPublishEscrowsTheReward() {
        start();
        run("join Bob", "join Alice");
        assertHas(run("Alice /contract"), "47: Create Contract");
        assertHas(run("Alice click 47"), "11: Resource Collection");
        // A new draft starts with defaults: a 100 gold reward, no target and 64 stone.
        assertHas(run("Alice click 11"), "4: Resource Collection | Type: Resource Collection | Reward: 100 gold | Target: Unset | Resource: 64x Stone");
        assertHas(run("Alice click 19"), "Contract title?");
        // Each button asks a question in chat, and the next chat line fills one field: title,
        // reward, target, resource, then the duration in minutes.
        run("Alice chat Wheat run", "Alice click 21", "Alice chat 150", "Alice click 23", "Alice chat Bob", "Alice click 25", "Alice chat wheat 12");
        String out = run("Alice click 31", "Alice chat 5");
        assertHas(out, "4: Wheat run | Type: Resource Collection | Reward: 150 gold | Target: Bob | Resource: 12x Wheat");
        assertHas(out, "31: Set Duration | Current: 5 minutes");
        out = run("Alice click 40");
        assertHas(out, "Published contract: Wheat run.");
        assertHas(out, "10: Wheat run | Type: Resource Collection | Status: OPEN | Reward: 150 gold | Giver: Alice | Target: Bob | Needs: 12x Wheat");
        // Publishing escrows the 150 reward from Alice's 500, leaving 350.
        assertEquals(350.0, profile("Alice").balance());

        // The /contracts alias and a hyphenated type name both open the builder.
        assertHas(run("Alice /contracts create guard-duty"), "4: Guard Duty | Type: Guard Duty");
        assertHas(run("Alice /contract create siege"), "Unknown contract type. Types: bounty, resource_collection, guard_duty, mercenary_work, construction, recruitment.");
        // A 600 reward is more than her 350, so nothing is published and the count stays at 1.
        assertHas(run("Alice click 21", "Alice chat 600", "Alice click 40"), "You need 600 gold to escrow this reward.");
        assertEquals(1, plugin().contractManager().contracts().size());
    }

    @Test
    void resourceContractIsTurnedInPaidAndTheGiverRated() {
        start();
        run("join Bob", "Bob give WHEAT 12", "join Alice");
        // Bob holds exactly the 12 wheat the contract asks for.
        Contract contract = publish("Alice", 11, "click 25", "chat WHEAT 12");
        assertHas(onNewest("Alice", 20), "You cannot accept your own contract.");
        assertHas(onNewest("Bob", 22), "You are not the active worker on this contract.");
        assertHas(onNewest("Bob", 20), "Accepted contract: Resource Collection.");
        // Bob's acceptance made the contract active, so a second worker is turned away.
        assertHas(run("join Carol") + onNewest("Carol", 20), "That contract is not open.");

        // Turning in pays the 100 reward on top of Bob's 500, giving 600, adds 1 reputation, and
        // opens the menu for rating the giver.
        String out = onNewest("Bob", 22);
        assertHas(out, "[Bob] Nortenia | Contract complete: +100 gold and +1 reputation.");
        assertHas(out, "[Bob] menu: Rate Contract Giver");
        assertHas(run("Bob click 14"), "Rated contract giver 4 stars.");
        assertHas(run("Bob inventory"), "[Bob] inventory: BLAZE_ROD x1");
        assertEquals(ContractStatus.COMPLETED, contract.status());
        assertEquals(600.0, profile("Bob").balance());
        assertEquals(1, profile("Bob").reputation());
        assertHas(run("Alice /f"), "Stars: **** (4.0)");
        assertHas(onNewest("Alice", 31), "Completed contracts cannot be cancelled.");
    }

    @Test
    void turnInNeedsTheItemsAndGuardDutyReportsProgress() {
        start();
        run("join Bob", "Bob give WHEAT 11", "join Alice");
        publish("Alice", 11, "click 25", "chat WHEAT 12");
        onNewest("Bob", 20);
        // Eleven wheat is one short, and the failed turn-in leaves all 11 in place.
        assertHas(onNewest("Bob", 22), "You do not have the required resources.");
        assertHas(run("Bob inventory"), "WHEAT x11");

        publish("Alice", 12, "click 23", "chat Alice");
        onNewest("Bob", 20);
        // Slot 12 picks guard duty, whose turn-in only reports progress; none of its 600 seconds
        // has passed yet.
        assertHas(onNewest("Bob", 22), "Guard progress: 0/600 seconds.");
    }

    @Test
    void giverCompletesConstructionOnce() {
        start();
        run("join Bob", "join Carol", "join Alice");
        Contract contract = publish("Alice", 14);
        // Marking complete is refused while nobody has accepted the contract, and again once it is
        // completed.
        assertHas(onNewest("Alice", 24), "That contract is not active.");
        onNewest("Bob", 20);
        assertHas(onNewest("Bob", 22), "The contract giver must mark this contract complete.");
        assertHas(onNewest("Carol", 24), "Only the giver can mark this complete.");
        // The giver's mark completes the contract for Bob, paying him 500 + 100 = 600 and opening
        // the rating menu.
        String out = onNewest("Alice", 24);
        assertHas(out, "[Bob] menu: Rate Contract Giver");
        assertHas(out, "[Bob] Nortenia | Contract completed.");
        assertHas(onNewest("Alice", 24), "That contract is not active.");
        assertEquals(ContractStatus.COMPLETED, contract.status());
        assertEquals(600.0, profile("Bob").balance());
    }

    @Test
    void cancelRefundsOnceAndOnlyForTheGiverOrAnAdmin() {
        start();
        run("join Bob", "join Alice");
        Contract contract = publish("Alice", 15);
        // The 100 reward leaves Alice's 500 at publish and comes back in full on the first cancel
        // only.
        assertEquals(400.0, profile("Alice").balance());
        onNewest("Bob", 20);
        assertHas(onNewest("Bob", 31), "Only the giver can cancel this contract.");
        assertHas(onNewest("Alice", 31), "Contract cancelled and escrow refunded.");
        assertHas(onNewest("Alice", 31), "That contract is already cancelled.");
        assertEquals(500.0, profile("Alice").balance());
        assertEquals(500.0, profile("Bob").balance());

        publish("Alice", 15);
        // An operator who is not the giver may cancel as well, and the second escrow returns to
        // Alice, so she is back at 500.
        assertHas(run("op Bob") + onNewest("Bob", 31), "Contract cancelled and escrow refunded.");
        assertEquals(500.0, profile("Alice").balance());
        // contract still points at the first contract, which was cancelled.
        assertEquals(ContractStatus.CANCELLED, contract.status());
    }

    @Test
    void killsCountAndCompleteBountiesAndMercenaryWorkInWar() {
        start();
        found("Alice", "Wolves");
        found("Carol", "Ravens");
        run("join Bob", "join Dave");
        Contract bounty = publish("Alice", 10, "click 23", "chat Carol");
        onNewest("Bob", 20);
        // Killing Dave, who is not the target, counts toward Bob's kills but leaves the bounty
        // active; killing Carol completes it, giving Bob 2 kills.
        run("Bob close", "kill Bob Dave");
        assertEquals(ContractStatus.ACTIVE, bounty.status());
        String out = run("kill Bob Carol");
        assertHas(out, "[Bob] Nortenia | Contract complete: +100 gold and +1 reputation.");
        assertEquals(ContractStatus.COMPLETED, bounty.status());
        assertEquals(2, profile("Bob").kills());
        assertEquals(1, profile("Carol").deaths());

        Contract mercenary = publish("Alice", 13);
        onNewest("Bob", 20);
        // With no war between the factions, the mercenary kill does not count.
        run("Bob close", "kill Bob Carol");
        assertEquals(ContractStatus.ACTIVE, mercenary.status());
        plugin().warManager().restoreSchedule(true, Long.MAX_VALUE, Long.MAX_VALUE);
        run("Alice /f war Ravens looting", "kill Bob Carol");
        assertEquals(ContractStatus.COMPLETED, mercenary.status());
        // Once the war is declared, the same kill completes the work, bringing Bob to 500 + 100 +
        // 100 = 700.
        assertEquals(700.0, profile("Bob").balance());
    }

    @Test
    void guardDutyGainsAMinuteEachMinuteInRange() {
        start();
        run("join Bob", "join Alice");
        Contract guard = publish("Alice", 12, "click 23", "chat Alice", "click 31", "chat 2");
        onNewest("Bob", 20);
        // Each "tick 1200" is one minute; the first and third positions add 60 seconds each and
        // the second adds none, so the third minute reaches the 2-minute duration and completes
        // the contract.
        run("Bob close", "Bob tp 20.5 64 0.5", "tick 1200");
        assertEquals(60L, guard.progressSeconds());
        run("Bob tp 30.5 64 0.5", "tick 1200");
        assertEquals(60L, guard.progressSeconds());
        String out = run("Bob tp 0.5 64 10.5", "tick 1200");
        assertHas(out, "[Bob] Nortenia | Contract complete: +100 gold and +1 reputation.");
        assertEquals(ContractStatus.COMPLETED, guard.status());
    }

    @Test
    void suggestedBountyFollowsTheTargetsKills() {
        start();
        run("join Alice", "join Carol", "join Dave");
        // The name match ignores case, and a target with no kills gets a suggested bounty of 10
        // gold.
        assertHas(run("Alice /contract bounty carol"), "Suggested bounty for Carol: 10 gold (0 kills).");
        for (int i = 0; i < 12; i++) run("kill Carol Dave");
        // Twelve kills of Dave raise Carol's kills from 0 to 12 and her suggested bounty from 10
        // to 20 gold.
        assertHas(run("Alice /contract bounty Carol"), "Suggested bounty for Carol: 20 gold (12 kills).");
        profile("Carol").kills(37);
        // 5 normal tiers at 10 and 2 high tiers at 20.
        assertHas(run("Alice /contract bounty Carol"), "Suggested bounty for Carol: 90 gold (37 kills).");
        // A name that matches no profile gets an error rather than a bounty of zero.
        assertHas(run("Alice /contract bounty Zed"), "No player named Zed is known.");
    }
}
