/*
 * Runs a per-faction bank where players move gold between their own profile balance and their
 * faction's balance. Each faction keeps a per-member deposit record that caps what that member may
 * withdraw. Loans credit a configured principal and record a debt with interest and a seven-day
 * due time, and repayments draw that debt down. A repeating scheduler task adds interest to member
 * deposits in factions that own bank plots. Each change that passes its checks is followed by
 * saveData.
 */
package org.nortenia.manager;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.Faction;
import org.nortenia.model.PlayerProfile;
import org.nortenia.model.PlotType;
import org.nortenia.util.Texts;

public final class BankManager {
    private final NorteniaPlugin plugin;
    /**
     * Starts at construction, so the first interest payout waits a full interval after the manager
     * is created.
     */
    private long lastInterestAt = System.currentTimeMillis();

    public BankManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Fires every 1200 ticks (one minute at 20 ticks per second). applyInterest decides on its
        // own whether a payout is due, so the configured interval is read fresh on each run.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::applyInterest, 1200L, 1200L);
    }

    public void deposit(Player player, double amount) {
        if (!validAmount(player, amount)) {
            return;
        }
        Optional<Faction> factionOptional = plugin.factionManager().faction(player);
        if (factionOptional.isEmpty()) {
            plugin.messages().error(player, "Join a faction before using the bank.");
            return;
        }
        PlayerProfile profile = plugin.factionManager().profile(player);
        // Balances are checked before anything changes, so a refused deposit leaves the profile
        // and the faction untouched.
        if (profile.balance() < amount) {
            plugin.messages().error(player, "You do not have enough gold.");
            return;
        }

        Faction faction = factionOptional.get();
        profile.addBalance(-amount);
        faction.addBalance(amount);
        // merge starts a new member's record at the amount or adds the amount to their existing
        // total.
        faction.memberDeposits().merge(player.getUniqueId(), amount, Double::sum);
        plugin.saveData();
        plugin.messages().success(player, "Deposited " + Texts.moneyPlain(amount) + ".");
    }

    public void withdraw(Player player, double amount) {
        if (!validAmount(player, amount)) {
            return;
        }
        Optional<Faction> factionOptional = plugin.factionManager().faction(player);
        if (factionOptional.isEmpty()) {
            plugin.messages().error(player, "Join a faction before using the bank.");
            return;
        }
        Faction faction = factionOptional.get();
        double deposit = faction.memberDeposits().getOrDefault(player.getUniqueId(), 0.0);
        // A member may withdraw only up to their own recorded deposits, including credited
        // interest, and only while the faction still holds that much gold.
        if (deposit < amount) {
            plugin.messages().error(player, "You have not deposited that much.");
            return;
        }
        if (faction.balance() < amount) {
            plugin.messages().error(player, "The faction bank does not have enough liquid gold.");
            return;
        }

        faction.memberDeposits().put(player.getUniqueId(), deposit - amount);
        faction.addBalance(-amount);
        plugin.factionManager().profile(player).addBalance(amount);
        plugin.saveData();
        plugin.messages().success(player, "Withdrew " + Texts.moneyPlain(amount) + ".");
    }

    public void takeLoan(Player player) {
        PlayerProfile profile = plugin.factionManager().profile(player);
        if (profile.loanBalance() > 0) {
            plugin.messages().error(player, "Repay your current loan first.");
            return;
        }
        double principal = plugin.getConfig().getDouble("bank.loan-principal", 500.0);
        double interest = plugin.getConfig().getDouble("bank.loan-interest", 0.10);
        profile.addBalance(principal);
        // Debt is principal × (1 + interest). With the defaults of 500 and 0.10, the player
        // receives 500 and owes 550.
        profile.loanBalance(principal * (1.0 + interest));
        // Due time is now plus seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        profile.loanDueAt(System.currentTimeMillis() + 7L * 24L * 60L * 60L * 1000L);
        plugin.saveData();
        plugin.messages().success(player, "Loan approved. Repay " + Texts.moneyPlain(profile.loanBalance()) + ".");
    }

    public void repayLoan(Player player, double amount) {
        if (!validAmount(player, amount)) {
            return;
        }
        PlayerProfile profile = plugin.factionManager().profile(player);
        if (profile.loanBalance() <= 0) {
            plugin.messages().warn(player, "You do not have an active loan.");
            return;
        }
        // Overpayment is clamped to the debt. For example, offering 600 against 550 owed charges
        // only 550.
        double payment = Math.min(amount, profile.loanBalance());
        if (profile.balance() < payment) {
            plugin.messages().error(player, "You do not have enough gold.");
            return;
        }
        profile.addBalance(-payment);
        profile.loanBalance(profile.loanBalance() - payment);
        // Anything at or below 0.01 counts as paid off, absorbing floating-point remainders, and
        // the due time is cleared with it.
        if (profile.loanBalance() <= 0.01) {
            profile.loanBalance(0.0);
            profile.loanDueAt(0L);
        }
        plugin.saveData();
        plugin.messages().success(player, "Paid " + Texts.moneyPlain(payment) + " toward your loan.");
    }

    private boolean validAmount(Player player, double amount) {
        // isFinite rejects NaN and infinities, which would otherwise slip past or break the
        // balance arithmetic; the comparison rejects zero and negatives.
        if (Double.isFinite(amount) && amount > 0.0) {
            return true;
        }
        plugin.messages().error(player, "Enter an amount greater than zero.");
        return false;
    }

    private void applyInterest() {
        // Converts minutes to milliseconds, so the default 60 gives 3,600,000. Because the timer
        // ticks once a minute, a payout can land up to about a minute after the interval elapses.
        long intervalMs = plugin.getConfig().getLong("bank.interest-interval-minutes", 60L) * 60_000L;
        long now = System.currentTimeMillis();
        if (now - lastInterestAt < intervalMs) {
            return;
        }
        lastInterestAt = now;

        double base = plugin.getConfig().getDouble("bank.interest-rate", 0.015);
        double bonus = plugin.getConfig().getDouble("bank.bank-plot-interest-bonus", 0.005);
        for (Faction faction : plugin.factionManager().factions()) {
            long bankPlots = plugin.plotManager().plotCount(faction, PlotType.BANK);
            if (bankPlots <= 0) {
                continue;
            }
            // The rate rises linearly with bank plots. Two plots at the defaults give 0.015 + 2 ×
            // 0.005 = 0.025, so a 1000 deposit earns 25.
            double rate = base + (bankPlots * bonus);
            Map<UUID, Double> deposits = faction.memberDeposits();
            for (Map.Entry<UUID, Double> entry : deposits.entrySet()) {
                double interest = entry.getValue() * rate;
                if (interest <= 0.0) {
                    continue;
                }
                // Interest raises both the member's deposit and the faction balance by the same
                // amount, keeping the balance able to cover the larger withdrawal limit.
                entry.setValue(entry.getValue() + interest);
                faction.addBalance(interest);
            }
        }
        plugin.saveData();
    }
}
