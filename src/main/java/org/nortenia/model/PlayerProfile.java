/*
 * Per-player record of name, optional faction id, balance, reputation, kill and death counts, a
 * loan amount with its due time, and integer ratings keyed by UUID.
 */
package org.nortenia.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class PlayerProfile {
    private final UUID uuid;
    private String name;
    private String factionId;
    private double balance;
    private int reputation;
    private int kills;
    private int deaths;
    private double loanBalance;
    private long loanDueAt;
    /**
     * Holds one entry per UUID, so a second rating under the same UUID replaces the first and
     * isn't counted twice in averageStars.
     */
    private final Map<UUID, Integer> ratingsReceived = new LinkedHashMap<>();

    public PlayerProfile(UUID uuid, String name, double balance) {
        this.uuid = uuid;
        this.name = name;
        // The constructor keeps balance as passed; only balance(double) and addBalance floor it at
        // 0.
        this.balance = balance;
    }

    public UUID uuid() { return uuid; }
    public String name() { return name; }
    public void name(String name) { this.name = name; }
    public Optional<String> factionId() { return Optional.ofNullable(factionId); }
    public void factionId(String factionId) { this.factionId = factionId; }
    public double balance() { return balance; }
    public void balance(double balance) { this.balance = Math.max(0, balance); }
    /**
     * Routes through balance(double), so overdrawing floors at 0: a balance of 30 plus -50 stores
     * 0.
     */
    public void addBalance(double amount) { balance(balance + amount); }
    public int reputation() { return reputation; }
    public void reputation(int reputation) { this.reputation = reputation; }
    /**
     * Unlike balance, reputation has no floor and can go negative.
     */
    public void addReputation(int amount) { reputation += amount; }
    public int kills() { return kills; }
    public void kills(int kills) { this.kills = kills; }
    public int deaths() { return deaths; }
    public void deaths(int deaths) { this.deaths = deaths; }
    public double loanBalance() { return loanBalance; }
    public void loanBalance(double loanBalance) { this.loanBalance = Math.max(0, loanBalance); }
    public long loanDueAt() { return loanDueAt; }
    public void loanDueAt(long loanDueAt) { this.loanDueAt = loanDueAt; }
    public Map<UUID, Integer> ratingsReceived() { return ratingsReceived; }

    public double averageStars() {
        // With no ratings this returns 0 instead of dividing by zero. Otherwise it returns the
        // mean, so ratings of 5, 4 and 3 give 4.0.
        if (ratingsReceived.isEmpty()) return 0;
        int total = ratingsReceived.values().stream().mapToInt(i -> i).sum();
        return (double) total / ratingsReceived.size();
    }
}
