/*
 * State of one war between an attacking and a defending faction, each given by its faction id. The
 * sides and type are final, and the status starts DECLARED. The point setters floor each side's
 * score at 0, and millisecond timestamps record when the war was declared, started and ended.
 */
package org.nortenia.model;

public final class War {
    private final String id;
    private final String attackerId;
    private final String defenderId;
    private final WarType type;
    private WarStatus status = WarStatus.DECLARED;
    private int attackerPoints;
    private int defenderPoints;
    /**
     * Set at construction from System.currentTimeMillis(), while startedAt and endedAt stay 0
     * until assigned.
     */
    private long declaredAt = System.currentTimeMillis();
    private long startedAt;
    private long endedAt;

    public War(String id, String attackerId, String defenderId, WarType type) {
        this.id = id;
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.type = type;
    }

    public String id() { return id; }
    public String attackerId() { return attackerId; }
    public String defenderId() { return defenderId; }
    public WarType type() { return type; }
    public WarStatus status() { return status; }
    public void status(WarStatus status) { this.status = status; }
    public int attackerPoints() { return attackerPoints; }
    public void attackerPoints(int attackerPoints) { this.attackerPoints = Math.max(0, attackerPoints); }
    public int defenderPoints() { return defenderPoints; }
    public void defenderPoints(int defenderPoints) { this.defenderPoints = Math.max(0, defenderPoints); }
    public long declaredAt() { return declaredAt; }
    public void declaredAt(long declaredAt) { this.declaredAt = declaredAt; }
    public long startedAt() { return startedAt; }
    public void startedAt(long startedAt) { this.startedAt = startedAt; }
    public long endedAt() { return endedAt; }
    public void endedAt(long endedAt) { this.endedAt = endedAt; }
    /**
     * Compares the given id with equals against both sides, so it is true whether the faction is
     * attacking or defending.
     */
    public boolean involves(String factionId) { return attackerId.equals(factionId) || defenderId.equals(factionId); }
}
