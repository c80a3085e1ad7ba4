/*
 * Holds the plugin's faction state in memory: factions by id, player profiles by UUID, two indexes
 * built from the factions (lowercased name to id, claimed chunk to owning faction id), and pending
 * invites. Player actions such as create, join, kick, role change, claim and unclaim first check
 * these maps and the actor's role permissions. On failure they report an error through plugin
 * messages and stop; otherwise they change the faction and its matching index together and call
 * saveData. The mutable accessors return the live maps so other code can fill them, after which
 * rebuildIndexes must run because the name and claim indexes are never read back from storage
 * here. Invites live only in this object's map, and a stale invite to a removed faction is caught
 * by the existence check in acceptInvite.
 */
package org.nortenia.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Faction;
import org.nortenia.model.FactionRole;
import org.nortenia.model.LocationData;
import org.nortenia.model.PlayerProfile;
import org.nortenia.model.RolePermission;
import org.nortenia.util.Texts;

public final class FactionManager {
    private final NorteniaPlugin plugin;
    /**
     * Insertion-ordered, so iteration follows the order entries were added; factions() sorts its
     * own copy.
     */
    private final Map<String, Faction> factions = new LinkedHashMap<>();
    private final Map<UUID, PlayerProfile> profiles = new LinkedHashMap<>();
    /**
     * Keys are lowercased with Locale.ROOT, so lookups ignore case: "Iron Guard" and "iron guard"
     * resolve to the same faction id.
     */
    private final Map<String, String> nameIndex = new HashMap<>();
    /**
     * Must mirror the claims set of every faction; claim, unclaim, removeFaction and
     * rebuildIndexes each update both sides.
     */
    private final Map<ChunkKey, String> claimedChunks = new HashMap<>();
    /**
     * Maps an invited player's UUID to the ids of inviting factions; a repeated invite from the
     * same faction collapses into one entry.
     */
    private final Map<UUID, Set<String>> invites = new HashMap<>();

    public FactionManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the live map, so writes through it skip nameIndex and claimedChunks until
     * rebuildIndexes is called.
     */
    public Map<String, Faction> mutableFactions() {
        return factions;
    }

    public Map<UUID, PlayerProfile> mutableProfiles() {
        return profiles;
    }

    public Map<ChunkKey, String> mutableClaimIndex() {
        return claimedChunks;
    }

    /**
     * Recomputes both indexes from scratch; if two factions share a lowercased name or a chunk,
     * the one iterated later overwrites the earlier entry.
     */
    public void rebuildIndexes() {
        nameIndex.clear();
        claimedChunks.clear();
        for (Faction faction : factions.values()) {
            nameIndex.put(faction.name().toLowerCase(Locale.ROOT), faction.id());
            for (ChunkKey claim : faction.claims()) {
                claimedChunks.put(claim, faction.id());
            }
        }
    }

    /**
     * Returns an unmodifiable sorted snapshot; the stream sort is stable, so names equal ignoring
     * case keep map order.
     */
    public Collection<Faction> factions() {
        return factions.values().stream()
                .sorted(Comparator.comparing(Faction::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * A live view of the map values, not a copy.
     */
    public Collection<PlayerProfile> profiles() {
        return profiles.values();
    }

    /**
     * Creates a profile on first sight with the configured starting balance (500.0 by default) and
     * refreshes the stored name on every call, so a renamed player's profile follows the new name.
     */
    public PlayerProfile profile(Player player) {
        PlayerProfile profile = profiles.computeIfAbsent(player.getUniqueId(),
                uuid -> new PlayerProfile(uuid, player.getName(), plugin.getConfig().getDouble("factions.starting-player-balance", 500.0)));
        profile.name(player.getName());
        return profile;
    }

    /**
     * Unlike the Player overload, an existing profile keeps its stored name; fallbackName is used
     * only when a profile is created.
     */
    public PlayerProfile profile(UUID uuid, String fallbackName) {
        return profiles.computeIfAbsent(uuid,
                id -> new PlayerProfile(id, fallbackName, plugin.getConfig().getDouble("factions.starting-player-balance", 500.0)));
    }

    /**
     * Pure lookup: never creates a profile.
     */
    public Optional<PlayerProfile> profile(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }

    /**
     * Goes through profile(Player), so merely asking for a player's faction creates a profile if
     * none exists.
     */
    public Optional<Faction> faction(Player player) {
        return profile(player).factionId().flatMap(this::faction);
    }

    /**
     * Uses the raw map, so an unknown UUID yields empty without creating a profile.
     */
    public Optional<Faction> faction(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid)).flatMap(PlayerProfile::factionId).flatMap(this::faction);
    }

    public Optional<Faction> faction(String id) {
        return Optional.ofNullable(factions.get(id));
    }

    public Optional<Faction> factionByName(String name) {
        // Lowercases the query the same way the index keys were built, then resolves the id
        // through the factions map.
        return Optional.ofNullable(nameIndex.get(name.toLowerCase(Locale.ROOT))).flatMap(this::faction);
    }

    public Optional<String> ownerAt(Location location) {
        return Optional.ofNullable(claimedChunks.get(ChunkKey.from(location)));
    }

    /**
     * Order matters: admins pass first, unclaimed chunks are open to everyone, and otherwise only
     * members of the owning faction pass.
     */
    public boolean canAccessClaim(Player player, Location location) {
        if (player.hasPermission("nortenia.admin")) return true;
        Optional<String> owner = ownerAt(location);
        if (owner.isEmpty()) return true;
        return faction(player).map(faction -> faction.id().equals(owner.get())).orElse(false);
    }

    /**
     * Admin permission wins, a factionless player fails, the leader passes regardless of role
     * contents, and anyone else needs the permission in their role; a member with no role entry
     * fails.
     */
    public boolean hasPermission(Player player, RolePermission permission) {
        if (player.hasPermission("nortenia.admin")) return true;
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) return false;
        Faction faction = optionalFaction.get();
        if (faction.isLeader(player.getUniqueId())) return true;
        return faction.roleFor(player.getUniqueId()).map(role -> role.has(permission)).orElse(false);
    }

    /**
     * Checks run in order: sanitized name not blank, sanitized length within the configured
     * maximum (24 by default), creator not already in a faction, name free ignoring case. For
     * example "  Iron!!  Guard " becomes "Iron Guard", 10 characters, which passes the length
     * check.
     */
    public void createFaction(Player player, String rawName) {
        String name = sanitizeFactionName(rawName);
        if (name.isBlank()) {
            plugin.messages().error(player, "Faction names need at least one letter or number.");
            return;
        }
        int maxLength = plugin.getConfig().getInt("factions.max-name-length", 24);
        if (name.length() > maxLength) {
            plugin.messages().error(player, "Faction names can be at most " + maxLength + " characters.");
            return;
        }
        if (faction(player).isPresent()) {
            plugin.messages().error(player, "Leave your current faction before creating a new one.");
            return;
        }
        if (factionByName(name).isPresent()) {
            plugin.messages().error(player, "A faction with that name already exists.");
            return;
        }

        // The id is a random UUID string independent of the name; only nameIndex links the
        // lowercased name to it.
        String id = UUID.randomUUID().toString();
        Faction faction = new Faction(id, name, player.getUniqueId(), plugin.getConfig().getDouble("factions.starting-faction-balance", 250.0));
        // Roles are installed before the faction becomes visible in the map.
        addDefaultRoles(faction);
        // The faction map, name index and creator's profile are all updated before the single
        // save.
        factions.put(id, faction);
        nameIndex.put(name.toLowerCase(Locale.ROOT), id);
        PlayerProfile profile = profile(player);
        profile.factionId(id);
        plugin.saveData();
        plugin.messages().success(player, "Created " + name + ". Your faction menu is ready.");
        plugin.menuService().openMain(player);
    }

    public void disband(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "You are not in a faction.");
            return;
        }
        Faction faction = optionalFaction.get();
        // Admin permission also lets a non-leader disband the faction they belong to.
        if (!faction.isLeader(player.getUniqueId()) && !player.hasPermission("nortenia.admin")) {
            plugin.messages().error(player, "Only the faction leader can disband the faction.");
            return;
        }
        removeFaction(faction);
        plugin.saveData();
        plugin.messages().warn(player, "Faction disbanded.");
    }

    /**
     * Removes the faction from both indexes, frees its chunks, detaches each member profile that
     * exists and drops its plots; it does not save, so callers such as disband call saveData
     * afterwards.
     */
    public void removeFaction(Faction faction) {
        factions.remove(faction.id());
        nameIndex.remove(faction.name().toLowerCase(Locale.ROOT));
        faction.claims().forEach(claimedChunks::remove);
        for (UUID member : new ArrayList<>(faction.members())) {
            profile(member).ifPresent(profile -> profile.factionId(null));
        }
        plugin.plotManager().removeFactionPlots(faction.id());
    }

    public void leaveFaction(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "You are not in a faction.");
            return;
        }
        Faction faction = optionalFaction.get();
        // A leader cannot leave; leadership must be transferred or the faction disbanded.
        if (faction.isLeader(player.getUniqueId())) {
            plugin.messages().error(player, "Transfer leadership or disband the faction first.");
            return;
        }
        // Membership, role entry and profile link are changed together so faction lookups and
        // member lists stay in agreement.
        faction.members().remove(player.getUniqueId());
        faction.memberRoles().remove(player.getUniqueId());
        profile(player).factionId(null);
        plugin.saveData();
        plugin.messages().success(player, "You left " + faction.name() + ".");
    }

    public void invite(Player inviter, String targetName) {
        Optional<Faction> optionalFaction = faction(inviter);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(inviter, "You are not in a faction.");
            return;
        }
        if (!hasPermission(inviter, RolePermission.INVITE)) {
            plugin.messages().error(inviter, "Your role cannot invite players.");
            return;
        }
        // Exact-name lookup of online players only, so offline or misspelled names fail here.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            plugin.messages().error(inviter, "That player needs to be online for a menu invite.");
            return;
        }
        if (faction(target).isPresent()) {
            plugin.messages().error(inviter, "That player is already in a faction.");
            return;
        }
        Faction faction = optionalFaction.get();
        // Invites accumulate per target, so one player can hold invites from several factions at
        // once.
        invites.computeIfAbsent(target.getUniqueId(), ignored -> new HashSet<>()).add(faction.id());
        plugin.messages().success(inviter, "Invited " + target.getName() + " to " + faction.name() + ".");
        plugin.messages().send(target, Texts.text(inviter.getName() + " invited you to join " + faction.name() + ". Open /f to accept.", Texts.GOLD));
    }

    /**
     * The empty default is an immutable Set.of(), so callers must not modify the result.
     */
    public Set<String> invites(Player player) {
        return invites.getOrDefault(player.getUniqueId(), Set.of());
    }

    public void acceptInvite(Player player, String factionId) {
        Set<String> playerInvites = invites.get(player.getUniqueId());
        // The invite is checked before the faction, so an invite from a disbanded faction reports
        // that the faction no longer exists.
        if (playerInvites == null || !playerInvites.contains(factionId)) {
            plugin.messages().error(player, "That invite is no longer available.");
            return;
        }
        Optional<Faction> optionalFaction = faction(factionId);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "That faction no longer exists.");
            return;
        }
        if (faction(player).isPresent()) {
            plugin.messages().error(player, "Leave your current faction first.");
            return;
        }
        Faction faction = optionalFaction.get();
        // Every new member starts as "recruit", written straight into memberRoles without the
        // military capacity check that setRole applies.
        faction.members().add(player.getUniqueId());
        faction.memberRoles().put(player.getUniqueId(), "recruit");
        profile(player).factionId(faction.id());
        // Only the accepted invite is consumed, and only after the join succeeds; invites from
        // other factions stay in the set.
        playerInvites.remove(factionId);
        plugin.saveData();
        plugin.messages().success(player, "Joined " + faction.name() + ".");
    }

    /**
     * The target is a UUID, so members who are offline can be kicked.
     */
    public void kick(Player actor, UUID target) {
        Optional<Faction> optionalFaction = faction(actor);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(actor, "You are not in a faction.");
            return;
        }
        Faction faction = optionalFaction.get();
        if (!hasPermission(actor, RolePermission.KICK)) {
            plugin.messages().error(actor, "Your role cannot kick members.");
            return;
        }
        if (!faction.members().contains(target)) {
            plugin.messages().error(actor, "That player is not in your faction.");
            return;
        }
        if (faction.isLeader(target)) {
            plugin.messages().error(actor, "The faction leader cannot be kicked.");
            return;
        }
        faction.members().remove(target);
        faction.memberRoles().remove(target);
        // Uses the non-creating lookup, so kicking a member with no loaded profile does not create
        // one.
        profile(target).ifPresent(profile -> profile.factionId(null));
        plugin.saveData();
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(target);
        plugin.messages().warn(actor, "Removed " + offlinePlayer.getName() + " from the faction.");
    }

    public void setRole(Player actor, UUID target, String roleKey) {
        Optional<Faction> optionalFaction = faction(actor);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(actor, "You are not in a faction.");
            return;
        }
        Faction faction = optionalFaction.get();
        if (!hasPermission(actor, RolePermission.PROMOTE)) {
            plugin.messages().error(actor, "Your role cannot promote people.");
            return;
        }
        if (!faction.members().contains(target)) {
            plugin.messages().error(actor, "That player is not in your faction.");
            return;
        }
        if (!faction.roles().containsKey(roleKey)) {
            plugin.messages().error(actor, "That role does not exist.");
            return;
        }
        // A non-leader with PROMOTE can change anyone's role except the leader's, and cannot hand
        // out the leader role itself.
        if ((faction.isLeader(target) || roleKey.equals("leader")) && !faction.isLeader(actor.getUniqueId())) {
            plugin.messages().error(actor, "Only the leader can alter the leader role.");
            return;
        }
        FactionRole role = faction.roles().get(roleKey);
        // Capacity applies only when the new role is military and the target is not already
        // military. Example: capacity 3 with 3 soldiers blocks promoting a recruit, but moving an
        // existing soldier to another military role passes because the count does not grow.
        if (role.military() && !targetAlreadyMilitary(faction, target) && militaryCount(faction) >= plugin.plotManager().militaryCapacity(faction)) {
            plugin.messages().error(actor, "Your barracks cannot support another military member.");
            return;
        }
        faction.setRole(target, roleKey);
        plugin.saveData();
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(target);
        plugin.messages().success(actor, "Set " + offlinePlayer.getName() + " to " + role.displayName() + ".");
    }

    public void setHome(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "You are not in a faction.");
            return;
        }
        if (!hasPermission(player, RolePermission.MANAGE_CLAIMS)) {
            plugin.messages().error(player, "Your role cannot set the faction home.");
            return;
        }
        // Stores a snapshot of the player's current position as the home.
        optionalFaction.get().home(LocationData.from(player.getLocation()));
        plugin.saveData();
        plugin.messages().success(player, "Faction home set.");
    }

    public void teleportHome(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "You are not in a faction.");
            return;
        }
        // Both a missing home and a home whose LocationData cannot produce a Location end in the
        // same "no home" error.
        optionalFaction.get().home().flatMap(LocationData::toLocation).ifPresentOrElse(location -> {
            player.closeInventory();
            player.teleport(location);
            plugin.messages().success(player, "Teleported to faction home.");
        }, () -> plugin.messages().error(player, "Your faction has not set a home."));
    }

    public void claim(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "Create or join a faction before claiming land.");
            return;
        }
        if (!hasPermission(player, RolePermission.MANAGE_CLAIMS)) {
            plugin.messages().error(player, "Your role cannot claim land.");
            return;
        }
        Faction faction = optionalFaction.get();
        ChunkKey key = ChunkKey.from(player.getLocation());
        // Three outcomes: a chunk already owned by this faction only redraws the border, one owned
        // by another faction names it if it still exists, and an unclaimed chunk goes on to the
        // cap check.
        String currentOwner = claimedChunks.get(key);
        if (faction.id().equals(currentOwner)) {
            plugin.claimManager().showBorder(player, key);
            plugin.messages().warn(player, "This chunk already belongs to " + faction.name() + ".");
            return;
        }
        if (currentOwner != null) {
            faction(currentOwner).ifPresentOrElse(owner -> plugin.messages().error(player, "This chunk is claimed by " + owner.name() + "."),
                    () -> plugin.messages().error(player, "This chunk is already claimed."));
            return;
        }
        int maxClaims = maxClaims(faction);
        // Example: with the defaults and 3 members the cap is 8 + 3 × 4 = 20, so a 21st claim is
        // refused.
        if (faction.claims().size() >= maxClaims) {
            plugin.messages().error(player, "Your faction has reached its claim cap of " + maxClaims + ".");
            return;
        }
        // The faction's own set and the global index are updated together to keep them mirrored.
        faction.claims().add(key);
        claimedChunks.put(key, faction.id());
        plugin.saveData();
        plugin.claimManager().showBorder(player, key);
        plugin.messages().success(player, "Claimed chunk " + key.x() + ", " + key.z() + " for " + faction.name() + ".");
    }

    public void unclaim(Player player) {
        Optional<Faction> optionalFaction = faction(player);
        if (optionalFaction.isEmpty()) {
            plugin.messages().error(player, "You are not in a faction.");
            return;
        }
        if (!hasPermission(player, RolePermission.MANAGE_CLAIMS)) {
            plugin.messages().error(player, "Your role cannot unclaim land.");
            return;
        }
        Faction faction = optionalFaction.get();
        ChunkKey key = ChunkKey.from(player.getLocation());
        // Ownership is checked against the index, not the faction's claims set.
        if (!faction.id().equals(claimedChunks.get(key))) {
            plugin.messages().error(player, "Your faction does not own this chunk.");
            return;
        }
        faction.claims().remove(key);
        claimedChunks.remove(key);
        plugin.saveData();
        plugin.messages().success(player, "Unclaimed chunk " + key.x() + ", " + key.z() + ".");
    }

    /**
     * Reads the config on each call, so the cap grows or shrinks as members join or leave.
     */
    public int maxClaims(Faction faction) {
        int base = plugin.getConfig().getInt("factions.base-claims", 8);
        int perMember = plugin.getConfig().getInt("factions.claims-per-member", 4);
        return base + faction.members().size() * perMember;
    }

    /**
     * Members without a role entry count as non-military.
     */
    public int militaryCount(Faction faction) {
        int count = 0;
        for (UUID member : faction.members()) {
            if (targetAlreadyMilitary(faction, member)) count++;
        }
        return count;
    }

    /**
     * True only when the member has a role whose military flag is set.
     */
    private boolean targetAlreadyMilitary(Faction faction, UUID member) {
        return faction.roleFor(member).map(FactionRole::military).orElse(false);
    }

    /**
     * Static, and clears any existing roles first, so custom roles are replaced by the five
     * defaults. Only "soldier" has the military flag; "leader" gets every permission, "member" and
     * "recruit" get none.
     */
    public static void addDefaultRoles(Faction faction) {
        faction.roles().clear();
        faction.roles().put("leader", new FactionRole("leader", "Leader", Texts.GOLD, false, EnumSet.allOf(RolePermission.class)));
        faction.roles().put("officer", new FactionRole("officer", "Officer", Texts.PURPLE, false, EnumSet.of(
                RolePermission.INVITE, RolePermission.KICK, RolePermission.PROMOTE, RolePermission.MANAGE_CLAIMS,
                RolePermission.MANAGE_BANK, RolePermission.DECLARE_WAR, RolePermission.MANAGE_PLOTS, RolePermission.MANAGE_CONTRACTS)));
        faction.roles().put("soldier", new FactionRole("soldier", "Soldier", "#5CE1FF", true, EnumSet.of(RolePermission.MILITARY)));
        faction.roles().put("member", new FactionRole("member", "Member", Texts.GREEN, false, EnumSet.noneOf(RolePermission.class)));
        faction.roles().put("recruit", new FactionRole("recruit", "Recruit", Texts.MUTED, false, EnumSet.noneOf(RolePermission.class)));
    }

    // Keeps letters, digits, spaces, underscores and hyphens, then collapses runs of whitespace.
    private String sanitizeFactionName(String rawName) {
        // Only ASCII letters survive the filter, so "Café" becomes "Caf"; a name made only of
        // dropped characters ends up empty, which createFaction rejects.
        return rawName.replaceAll("[^A-Za-z0-9 _-]", "").trim().replaceAll("\\s+", " ");
    }
}
