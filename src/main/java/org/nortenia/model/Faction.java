/*
 * Mutable state of one faction: its name, leader, bank balance floored at 0 and optional home. It
 * also holds members with their role keys, role definitions by key, claimed chunks, plot ids,
 * deposit amounts per member and a vault counting items per Material. The collection getters
 * return the live collections, so callers edit them directly. Only setRole checks its input. The
 * constructor and leader(UUID) both add the leader to members with the role key leader.
 */
package org.nortenia.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;

public final class Faction {
    private final String id;
    private String name;
    private UUID leader;
    private double balance;
    private LocationData home;
    /**
     * LinkedHashSet keeps members in join order, and memberList() copies them in that order.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * Members with no entry here count as role key member in roleKey and roleFor.
     */
    private final Map<UUID, String> memberRoles = new LinkedHashMap<>();
    private final Map<String, FactionRole> roles = new LinkedHashMap<>();
    private final Set<ChunkKey> claims = new LinkedHashSet<>();
    private final Set<String> plots = new LinkedHashSet<>();
    private final Map<UUID, Double> memberDeposits = new LinkedHashMap<>();
    private final Map<Material, Integer> lootVault = new EnumMap<>(Material.class);

    public Faction(String id, String name, UUID leader, double balance) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.balance = balance;
        members.add(leader);
        memberRoles.put(leader, "leader");
    }

    public String id() { return id; }
    public String name() { return name; }
    public void name(String name) { this.name = name; }
    public UUID leader() { return leader; }

    /**
     * The old leader is neither removed nor reassigned, so they keep the role key leader in
     * memberRoles.
     */
    public void leader(UUID leader) {
        this.leader = leader;
        members.add(leader);
        memberRoles.put(leader, "leader");
    }

    public double balance() { return balance; }
    public void balance(double balance) { this.balance = Math.max(0, balance); }
    /**
     * Adds a possibly negative amount and floors the result at 0, so a balance of 50 plus -80
     * leaves 0, not -30.
     */
    public void addBalance(double amount) { balance(Math.max(0, balance + amount)); }
    public Optional<LocationData> home() { return Optional.ofNullable(home); }
    public void home(LocationData home) { this.home = home; }
    public Set<UUID> members() { return members; }
    public Map<UUID, String> memberRoles() { return memberRoles; }
    public Map<String, FactionRole> roles() { return roles; }
    public Set<ChunkKey> claims() { return claims; }
    public Set<String> plots() { return plots; }
    public Map<UUID, Double> memberDeposits() { return memberDeposits; }
    public Map<Material, Integer> lootVault() { return lootVault; }

    public boolean isLeader(UUID uuid) {
        return leader.equals(uuid);
    }

    public Optional<FactionRole> roleFor(UUID uuid) {
        // Looks up the member's role key, defaulting to member, and then that key's definition in
        // roles. The result is empty when no FactionRole is stored under the key, including the
        // default key.
        return Optional.ofNullable(roles.get(memberRoles.getOrDefault(uuid, "member")));
    }

    public String roleKey(UUID uuid) {
        return memberRoles.getOrDefault(uuid, "member");
    }

    public void setRole(UUID uuid, String roleKey) {
        // Does nothing for non-members or undefined keys, so no mapping can be created for an
        // outsider or point at a missing role.
        if (members.contains(uuid) && roles.containsKey(roleKey)) {
            memberRoles.put(uuid, roleKey);
        }
    }

    /**
     * Returns a copy in membership insertion order, so changes to the copy don't touch members.
     */
    public List<UUID> memberList() {
        return new ArrayList<>(members);
    }
}
