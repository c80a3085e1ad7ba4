/*
 * Mutable record of one contract offered by a player, optionally on behalf of a faction. It holds
 * the contract's identity, kind and lifecycle status, its parties and reward, and targets that
 * vary by kind: a player, a material and amount, or a duration with accrued progress. Only id is
 * final, and every other field has a setter. The setters for reward, duration and progress floor
 * their input at 0, and the setter for amount floors it at 1. Nullable fields come back through
 * Optional.ofNullable, so callers see an empty Optional instead of null.
 */
package org.nortenia.model;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;

public final class Contract {
    private final String id;
    private ContractType type;
    /**
     * Every new contract starts OPEN and changes state only through status(ContractStatus).
     */
    private ContractStatus status = ContractStatus.OPEN;
    private UUID giver;
    private String giverFactionId;
    /**
     * Null until someone claims the contract, which claimer() reports as an empty Optional.
     */
    private UUID claimer;
    private String title;
    private double reward;
    private UUID targetUuid;
    private String targetName;
    /**
     * Defaults to an item goal of 64 stone until requiredMaterial or requiredAmount is set.
     */
    private Material requiredMaterial = Material.STONE;
    private int requiredAmount = 64;
    private long durationSeconds;
    private long progressSeconds;
    /**
     * Wall-clock milliseconds taken at construction, while acceptedAt and completedAt stay 0 until
     * assigned.
     */
    private long createdAt = System.currentTimeMillis();
    private long acceptedAt;
    private long completedAt;

    /**
     * Unlike reward(double), the constructor stores reward as passed, without the floor at 0.
     */
    public Contract(String id, ContractType type, UUID giver, String giverFactionId, String title, double reward) {
        this.id = id;
        this.type = type;
        this.giver = giver;
        this.giverFactionId = giverFactionId;
        this.title = title;
        this.reward = reward;
    }

    public String id() { return id; }
    public ContractType type() { return type; }
    public void type(ContractType type) { this.type = type; }
    public ContractStatus status() { return status; }
    public void status(ContractStatus status) { this.status = status; }
    public UUID giver() { return giver; }
    public void giver(UUID giver) { this.giver = giver; }
    public Optional<String> giverFactionId() { return Optional.ofNullable(giverFactionId); }
    public void giverFactionId(String giverFactionId) { this.giverFactionId = giverFactionId; }
    public Optional<UUID> claimer() { return Optional.ofNullable(claimer); }
    public void claimer(UUID claimer) { this.claimer = claimer; }
    public String title() { return title; }
    public void title(String title) { this.title = title; }
    public double reward() { return reward; }
    public void reward(double reward) { this.reward = Math.max(0, reward); }
    public Optional<UUID> targetUuid() { return Optional.ofNullable(targetUuid); }
    public void targetUuid(UUID targetUuid) { this.targetUuid = targetUuid; }
    public Optional<String> targetName() { return Optional.ofNullable(targetName); }
    public void targetName(String targetName) { this.targetName = targetName; }
    public Material requiredMaterial() { return requiredMaterial; }
    public void requiredMaterial(Material requiredMaterial) { this.requiredMaterial = requiredMaterial; }
    public int requiredAmount() { return requiredAmount; }
    /**
     * Floored at 1, so requiredAmount(0) and requiredAmount(-5) both store 1.
     */
    public void requiredAmount(int requiredAmount) { this.requiredAmount = Math.max(1, requiredAmount); }
    public long durationSeconds() { return durationSeconds; }
    public void durationSeconds(long durationSeconds) { this.durationSeconds = Math.max(0, durationSeconds); }
    public long progressSeconds() { return progressSeconds; }
    /**
     * Floored at 0, the same as durationSeconds, so progressSeconds(-30) stores 0.
     */
    public void progressSeconds(long progressSeconds) { this.progressSeconds = Math.max(0, progressSeconds); }
    public long createdAt() { return createdAt; }
    public void createdAt(long createdAt) { this.createdAt = createdAt; }
    public long acceptedAt() { return acceptedAt; }
    public void acceptedAt(long acceptedAt) { this.acceptedAt = acceptedAt; }
    public long completedAt() { return completedAt; }
    public void completedAt(long completedAt) { this.completedAt = completedAt; }
}
