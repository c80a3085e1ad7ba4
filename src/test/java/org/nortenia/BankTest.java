/*
 * Drives the faction bank through console commands. Each test founds a faction, opens the bank
 * from the main menu with slot 16, and clicks its buttons to deposit, withdraw, take a loan and
 * repay it, then checks both the chat lines and the stored numbers. The interest tests set the
 * interval in config.yml and advance time with "tick 1200" to see whether a faction with a bank
 * plot is paid.
 */
package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.nortenia.model.Faction;
import org.nortenia.model.PlayerProfile;

/**
 * Jobs 10 and 11: the bank menu, its limits, loans, the loot vault and interest.
 */
class BankTest extends ConsoleTest {

    @Test
    void bankMenuMovesGoldAndGivesLoans() {
        start();
        // The first menu line shows the founder starting with 500 gold and the new faction with
        // 250.
        Faction wolves = found("Alice", "Wolves");
        wolves.lootVault().put(Material.DIAMOND_BLOCK, 70);
        String out = run("Alice /f", "Alice click 16");
        assertHas(out, "[Alice] menu: Faction Bank");
        assertHas(out, "4: Vault | Faction balance: 250 gold | Your balance: 500 gold | Your deposit: 0 gold | Bank plots: 0");
        assertHas(out, "37: Looted Diamond Block | Stored: 70");

        // Slot 20 deposits 250, moving it from Alice's 500 into the faction's 250 and recording it
        // as her deposit.
        out = run("Alice click 20");
        assertHas(out, "Deposited 250 gold.");
        assertHas(out, "Faction balance: 500 gold | Your balance: 250 gold | Your deposit: 250 gold");
        assertHas(run("Alice click 23"), "Withdrew 50 gold.");
        // After the 50 withdrawal the recorded deposit is 250 - 50 = 200.
        assertEquals(200.0, wolves.memberDeposits().get(uuid("Alice")));

        // Her balance is 250 after the deposit and 300 after the withdrawal; the loan adds 500 to
        // reach 800 and is owed as 550, and paying 100 at slot 32 leaves 450.
        out = run("Alice click 30");
        assertHas(out, "Loan approved. Repay 550 gold.");
        assertHas(out, "Your balance: 800 gold");
        assertHas(run("Alice click 30"), "Repay your current loan first.");
        out = run("Alice click 32");
        assertHas(out, "Paid 100 gold toward your loan.");
        assertHas(out, "Current debt: 450 gold");
    }

    @Test
    void depositsAndWithdrawalsAreLimitedAndRepaymentIsCapped() {
        start();
        Faction wolves = found("Alice", "Wolves");
        PlayerProfile alice = plugin().factionManager().profile(uuid("Alice")).orElseThrow();
        run("Alice /f", "Alice click 16");
        assertHas(run("Alice click 21"), "You do not have enough gold.");
        run("Alice click 20");
        assertHas(run("Alice click 25"), "You have not deposited that much.");
        // With the faction balance dropped to 100 there is too little liquid gold for the 250
        // withdrawal at slot 24, so the recorded deposit stays 250.
        wolves.balance(100);
        assertHas(run("Alice click 24"), "The faction bank does not have enough liquid gold.");
        assertEquals(250.0, wolves.memberDeposits().get(uuid("Alice")));

        assertHas(run("Alice click 32"), "You do not have an active loan.");
        run("Alice click 30");
        // A debt of 40, below the usual 100 payment, is paid in full, and paying it off also
        // resets the due time to 0.
        alice.loanBalance(40);
        assertHas(run("Alice click 32"), "Paid 40 gold toward your loan.");
        assertEquals(0.0, alice.loanBalance());
        assertEquals(0L, alice.loanDueAt());
        run("Alice click 30");
        // With only 10 gold the payment is refused outright rather than made in part, so the new
        // 550 debt stays.
        alice.balance(10);
        assertHas(run("Alice click 32"), "You do not have enough gold.");
        assertEquals(550.0, alice.loanBalance());
    }

    @Test
    void interestPaysFactionsWithBankPlotsOnceTheIntervalPassed() {
        start("bank:", "  interest-interval-minutes: 0");
        Faction wolves = found("Alice", "Wolves");
        // Claiming the chunk, marking plot corners with three left clicks and clicking slot 15
        // gives Wolves one bank plot; Ravens get none and serve as the comparison.
        run("Alice /f claim", "Alice leftclick 1 63 1", "Alice leftclick 3 63 3", "Alice leftclick 2 64 2", "Alice click 15");
        run("Alice /f", "Alice click 16", "Alice click 20", "Alice close");
        Faction ravens = found("Carol", "Ravens");
        run("Carol /f", "Carol click 16", "Carol click 20", "Carol close");

        run("tick 1200");
        // 0.015 base plus 0.005 for the one bank plot on a 250 deposit.
        assertEquals(255.0, wolves.memberDeposits().get(uuid("Alice")), 1e-9);
        // The 5 gold of interest shows up both in Alice's deposit (255) and in the faction balance
        // (505); Ravens, with no bank plot, stay at 250 and 500.
        assertEquals(505.0, wolves.balance(), 1e-9);
        assertEquals(250.0, ravens.memberDeposits().get(uuid("Carol")));
        assertEquals(500.0, ravens.balance());
    }

    @Test
    void interestWaitsForTheConfiguredInterval() {
        start();
        Faction wolves = found("Alice", "Wolves");
        run("Alice /f claim", "Alice leftclick 1 63 1", "Alice leftclick 3 63 3", "Alice leftclick 2 64 2", "Alice click 15");
        // At 20 ticks a second, 1200 ticks is one minute, which is shorter than the default
        // interval, so the deposit stays at 250.
        run("Alice /f", "Alice click 16", "Alice click 20", "Alice close", "tick 1200");
        assertEquals(250.0, wolves.memberDeposits().get(uuid("Alice")));
    }
}
