/*
 * Tracks wars between factions and runs timed war sessions, checking the clock once per scheduler
 * tick. A war declared outside a session waits as DECLARED, and it becomes ACTIVE with its score
 * reset when the next session starts. During a session, each kill between factions at war adds a
 * point. A war is resolved when one side reaches the configured target or when the session ends.
 * Resolution either merges the loser into the winner (CONQUEST) or strips the loser's balance and
 * valuable blocks (any other type). The war map and the schedule fields can be read and replaced
 * from outside, and every state change calls plugin.saveData().
 */
package org.nortenia.manager;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Faction;
import org.nortenia.model.Plot;
import org.nortenia.model.RolePermission;
import org.nortenia.model.War;
import org.nortenia.model.WarStatus;
import org.nortenia.model.WarType;
import org.nortenia.util.Texts;

public final class WarManager {
    private final NorteniaPlugin plugin;
    /**
     * Keyed by war id, in insertion order. Ended wars are never removed here; they stay in the map
     * with status ENDED.
     */
    private final Map<String, War> wars = new LinkedHashMap<>();
    private boolean sessionActive;
    /**
     * Epoch millis of the next session start. It is only consulted while no session is active.
     */
    private long nextSessionStart;
    /**
     * Epoch millis at which the running session ends. It is reset to 0 when a session ends.
     */
    private long sessionEndsAt;

    public WarManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
        this.nextSessionStart = nextTopOfInterval();
    }

    /**
     * Returns the live map, not a copy, so any change made through it affects this manager
     * directly.
     */
    public Map<String, War> mutableWars() {
        return wars;
    }

    public Collection<War> wars() {
        return wars.values();
    }

    public boolean sessionActive() {
        return sessionActive;
    }

    public long nextSessionStart() {
        return nextSessionStart;
    }

    public long sessionEndsAt() {
        return sessionEndsAt;
    }

    /**
     * A non-positive next start is recomputed from the clock. sessionEndsAt is taken as given, so
     * if a restored active session has an end time already in the past, the next tick ends it.
     */
    public void restoreSchedule(boolean sessionActive, long nextSessionStart, long sessionEndsAt) {
        this.sessionActive = sessionActive;
        this.nextSessionStart = nextSessionStart > 0 ? nextSessionStart : nextTopOfInterval();
        this.sessionEndsAt = sessionEndsAt;
    }

    public void start() {
        // Runs tick every 20 server ticks after a 20-tick delay, which is about once per second at
        // 20 TPS.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public Optional<WarType> parseType(String raw) {
        // raw must be non-null. It matches either the enum constant name or the label with spaces
        // turned into underscores, and hyphens in the input become underscores. For example,
        // "conquest" becomes "CONQUEST" and matches WarType.CONQUEST by name.
        String normalized = raw.toUpperCase(Locale.ROOT).replace('-', '_');
        for (WarType type : WarType.values()) {
            if (type.name().equals(normalized) || type.label().toUpperCase(Locale.ROOT).replace(' ', '_').equals(normalized)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }

    public void declare(Player attackerPlayer, Faction defender, WarType type) {
        Optional<Faction> optionalAttacker = plugin.factionManager().faction(attackerPlayer);
        if (optionalAttacker.isEmpty()) {
            plugin.messages().error(attackerPlayer, "Join a faction before declaring war.");
            return;
        }
        if (!plugin.factionManager().hasPermission(attackerPlayer, RolePermission.DECLARE_WAR)) {
            plugin.messages().error(attackerPlayer, "Your role cannot declare wars.");
            return;
        }
        Faction attacker = optionalAttacker.get();
        if (attacker.id().equals(defender.id())) {
            plugin.messages().error(attackerPlayer, "You cannot declare war on your own faction.");
            return;
        }
        // Because involves is checked for both ids, a war in either direction blocks a new
        // declaration until it is ENDED.
        boolean duplicate = wars.values().stream()
                .filter(existing -> existing.status() != WarStatus.ENDED)
                .anyMatch(existing -> existing.involves(attacker.id()) && existing.involves(defender.id()));
        if (duplicate) {
            plugin.messages().error(attackerPlayer, "Those factions already have a pending or active war.");
            return;
        }
        War war = new War(UUID.randomUUID().toString(), attacker.id(), defender.id(), type);
        // During a running session the war goes live at once instead of waiting for the next
        // session start.
        if (sessionActive) {
            war.status(WarStatus.ACTIVE);
            war.startedAt(System.currentTimeMillis());
        }
        wars.put(war.id(), war);
        plugin.saveData();
        plugin.messages().broadcast(Texts.text(attacker.name() + " declared a " + type.label() + " war on " + defender.name() + ".", Texts.RED));
    }

    public void handleKill(Player killer, Player victim) {
        // Kills outside a session, kills involving a factionless player, and kills within one
        // faction never score.
        if (!sessionActive) {
            return;
        }
        Optional<Faction> killerFaction = plugin.factionManager().faction(killer);
        Optional<Faction> victimFaction = plugin.factionManager().faction(victim);
        if (killerFaction.isEmpty() || victimFaction.isEmpty() || killerFaction.get().id().equals(victimFaction.get().id())) {
            return;
        }
        // Every ACTIVE war between the two factions gets the point.
        for (War war : wars.values()) {
            if (war.status() != WarStatus.ACTIVE || !war.involves(killerFaction.get().id()) || !war.involves(victimFaction.get().id())) {
                continue;
            }
            // The side credited is decided by the killer's faction: if it is the war's attacker,
            // the attacker scores; otherwise the defender does.
            if (war.attackerId().equals(killerFaction.get().id())) {
                war.attackerPoints(war.attackerPoints() + 1);
            } else {
                war.defenderPoints(war.defenderPoints() + 1);
            }
            // The target is read from config on every kill, with a default of 300.
            int target = plugin.getConfig().getInt("war.points-to-win", 300);
            plugin.messages().broadcast(Texts.text(killerFaction.get().name() + " scored in war: " + war.attackerPoints() + " - " + war.defenderPoints() + ".", Texts.GOLD));
            if (war.attackerPoints() >= target || war.defenderPoints() >= target) {
                // resolveWar sets the war to ENDED, so later kills skip it through the ACTIVE
                // check above.
                resolveWar(war, war.attackerPoints() >= target ? war.attackerId() : war.defenderId(), false);
            }
        }
        // Saves after every kill handled during a session, even when no war matched.
        plugin.saveData();
    }

    public boolean activeWarBetween(String firstFactionId, String secondFactionId) {
        // Null or blank ids always yield false.
        if (firstFactionId == null || secondFactionId == null || firstFactionId.isBlank() || secondFactionId.isBlank()) {
            return false;
        }
        return wars.values().stream().anyMatch(war ->
                war.status() == WarStatus.ACTIVE && war.involves(firstFactionId) && war.involves(secondFactionId));
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Both checks run in the same tick, so a zero-length session can start and end within one
        // tick.
        if (!sessionActive && now >= nextSessionStart) {
            startSession(now);
        }
        if (sessionActive && now >= sessionEndsAt) {
            endSession();
        }
    }

    private void startSession(long now) {
        sessionActive = true;
        // For example, the default of 15 minutes gives 15 * 60_000 = 900000 ms.
        long duration = plugin.getConfig().getLong("war.session-duration-minutes", 15) * 60_000L;
        sessionEndsAt = now + duration;
        for (War war : wars.values()) {
            // Only DECLARED wars are activated and reset to 0 - 0. Wars that went ACTIVE
            // mid-session keep their points.
            if (war.status() == WarStatus.DECLARED) {
                war.status(WarStatus.ACTIVE);
                war.startedAt(now);
                war.attackerPoints(0);
                war.defenderPoints(0);
            }
        }
        plugin.saveData();
        plugin.messages().broadcast(Texts.text("War session started. Every kill is +1 point for 15 minutes.", Texts.RED));
    }

    private void endSession() {
        for (War war : wars.values()) {
            if (war.status() != WarStatus.ACTIVE) {
                continue;
            }
            // A tie ends the war as a draw with no annexing or looting. Otherwise the higher score
            // wins; for example, 12 - 9 goes to the attacker.
            if (war.attackerPoints() == war.defenderPoints()) {
                war.status(WarStatus.ENDED);
                war.endedAt(System.currentTimeMillis());
                plugin.messages().broadcast(Texts.muted("War ended in a draw: " + war.attackerPoints() + " - " + war.defenderPoints() + "."));
            } else {
                String winner = war.attackerPoints() > war.defenderPoints() ? war.attackerId() : war.defenderId();
                resolveWar(war, winner, true);
            }
        }
        sessionActive = false;
        sessionEndsAt = 0;
        // The next start is computed from the current clock, so the interval counts from the
        // session's end rather than from its start.
        nextSessionStart = nextTopOfInterval();
        plugin.saveData();
        plugin.messages().broadcast(Texts.text("War session ended. Next session is queued.", Texts.GOLD));
    }

    private void resolveWar(War war, String winnerId, boolean bySessionEnd) {
        // The guard makes repeated calls harmless. The status is set before the faction check, so
        // a war whose faction no longer exists still ends, just without any transfer.
        if (war.status() == WarStatus.ENDED) {
            return;
        }
        Optional<Faction> optionalWinner = plugin.factionManager().faction(winnerId);
        String loserId = war.attackerId().equals(winnerId) ? war.defenderId() : war.attackerId();
        Optional<Faction> optionalLoser = plugin.factionManager().faction(loserId);
        war.status(WarStatus.ENDED);
        war.endedAt(System.currentTimeMillis());
        if (optionalWinner.isEmpty() || optionalLoser.isEmpty()) {
            return;
        }
        Faction winner = optionalWinner.get();
        Faction loser = optionalLoser.get();
        // CONQUEST annexes the loser; every other type loots it.
        if (war.type() == WarType.CONQUEST) {
            annex(winner, loser);
        } else {
            loot(winner, loser);
        }
        plugin.saveData();
        String reason = bySessionEnd ? " by session score" : " by reaching the point target";
        plugin.messages().broadcast(Texts.text(winner.name() + " won a " + war.type().label() + " war against " + loser.name() + reason + ".", Texts.RED));
    }

    private void annex(Faction winner, Faction loser) {
        boolean loserLeaderOfficer = plugin.getConfig().getBoolean("war.conquest-keeps-loser-leader-as-officer", true);
        // Iterates over a snapshot of the loser's members. A new member gets the officer role only
        // if they led the losing faction, the config flag is on (default true), and the winner
        // defines an "officer" role. Anyone else gets "recruit" unless they already hold a role in
        // the winner.
        for (UUID member : Set.copyOf(loser.members())) {
            winner.members().add(member);
            plugin.factionManager().profile(member).ifPresent(profile -> profile.factionId(winner.id()));
            if (loser.isLeader(member) && loserLeaderOfficer && winner.roles().containsKey("officer")) {
                winner.memberRoles().put(member, "officer");
            } else if (!winner.memberRoles().containsKey(member)) {
                winner.memberRoles().put(member, "recruit");
            }
        }
        for (ChunkKey claim : loser.claims()) {
            winner.claims().add(claim);
            // Re-points the shared claim index so that each claim resolves to the winner.
            plugin.factionManager().mutableClaimIndex().put(claim, winner.id());
        }
        winner.addBalance(loser.balance());
        // Member deposits are summed per member when both factions hold an entry for that member.
        for (var entry : loser.memberDeposits().entrySet()) {
            winner.memberDeposits().merge(entry.getKey(), entry.getValue(), Double::sum);
        }
        for (Plot plot : plugin.plotManager().plots()) {
            if (plot.factionId().equals(loser.id())) {
                plot.factionId(winner.id());
                winner.plots().add(plot.id());
            }
        }
        // rebuildIndexes runs after the removal, so it sees the faction map without the loser.
        plugin.factionManager().mutableFactions().remove(loser.id());
        plugin.factionManager().rebuildIndexes();
    }

    private void loot(Faction winner, Faction loser) {
        double stolen = loser.balance();
        // The whole balance moves; the loser is left at 0.
        loser.balance(0);
        winner.addBalance(stolen);

        // Names are uppercased before matching, and unknown names are dropped because
        // matchMaterial returns null for them.
        Set<Material> valuable = plugin.getConfig().getStringList("war.valuable-blocks")
                .stream()
                .map(name -> Material.matchMaterial(name.toUpperCase(Locale.ROOT)))
                .filter(material -> material != null)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(Material.class)));

        // Move valuable blocks from the loser's claims into the winner's vault, within the configured scan limits.
        int maxClaims = plugin.getConfig().getInt("war.looting-max-claims", 32);
        int maxBlocks = plugin.getConfig().getInt("war.looting-max-blocks-scanned", 250_000);
        boolean loadChunks = plugin.getConfig().getBoolean("war.looting-load-chunks", false);
        int scanned = 0;
        int claimCount = 0;
        for (ChunkKey key : loser.claims()) {
            // claimCount grows for every claim visited, including skipped ones, so unloaded chunks
            // still use up the claim limit. With maxClaims 32, the 33rd claim stops the loop.
            if (claimCount++ >= maxClaims || scanned >= maxBlocks) {
                break;
            }
            World world = Bukkit.getWorld(key.world());
            // A claim in an unknown world is skipped. An unloaded chunk is also skipped unless
            // loading is enabled, in which case getChunkAt loads it.
            if (world == null || (!world.isChunkLoaded(key.x(), key.z()) && !loadChunks)) {
                continue;
            }
            Chunk chunk = world.getChunkAt(key.x(), key.z());
            for (int x = 0; x < 16 && scanned < maxBlocks; x++) {
                for (int z = 0; z < 16 && scanned < maxBlocks; z++) {
                    // Scans the full height of each column. In a world from -64 to 320, one chunk
                    // is 16 * 16 * 384 = 98304 blocks, so the default limit of 250000 covers about
                    // 2.5 chunks.
                    for (int y = world.getMinHeight(); y < world.getMaxHeight() && scanned < maxBlocks; y++) {
                        scanned++;
                        Block block = chunk.getBlock(x, y, z);
                        Material type = block.getType();
                        if (valuable.contains(type)) {
                            // Each matching block adds 1 to the winner's vault count and is
                            // replaced with air.
                            winner.lootVault().merge(type, 1, Integer::sum);
                            block.setType(Material.AIR);
                        }
                    }
                }
            }
        }
    }

    // Next wall-clock boundary of the configured session interval, in epoch millis.
    private long nextTopOfInterval() {
        // The interval is clamped to at least one minute, and the system default time zone is
        // used.
        long intervalMinutes = Math.max(1L, plugin.getConfig().getLong("war.session-interval-minutes", 60L));
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime next;
        // A 60-minute interval rounds up to the next full hour. Any other interval works on the
        // minute within the hour and always lands strictly in the future. For example, with 15 at
        // 10:07:30, 15 - 7 = 8 gives 10:15:00, and 10:15:00 itself gives 10:30. With 90 at 10:20,
        // adding 70 gives 11:30.
        if (intervalMinutes == 60L) {
            next = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        } else {
            long minute = now.getMinute();
            long add = intervalMinutes - (minute % intervalMinutes);
            next = now.truncatedTo(ChronoUnit.MINUTES).plusMinutes(add);
        }
        return next.toInstant().toEpochMilli();
    }
}
