/*
 * Keeps the contract board. A player builds a draft, and publishing takes the reward from their
 * balance as escrow and stores an OPEN contract. Another player accepts it into ACTIVE, and it
 * ends COMPLETED, paying reward and reputation to the claimer, or CANCELLED, refunding the giver.
 * Completion arrives by several routes depending on type: the worker delivering items or finished
 * guard time, the giver confirming, kills reported to handleKill, or a once-a-minute guard tick.
 * Contracts are keyed by id and drafts by player UUID, in insertion order; each state change is
 * followed by saveData.
 */
package org.nortenia.manager;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.Contract;
import org.nortenia.model.ContractStatus;
import org.nortenia.model.ContractType;
import org.nortenia.model.Faction;
import org.nortenia.model.PlayerProfile;
import org.nortenia.util.Texts;

public final class ContractManager {
    private final NorteniaPlugin plugin;
    /**
     * Keyed by the random UUID string assigned at publish time.
     */
    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    /**
     * One draft per player; calling createDraft again replaces any earlier draft.
     */
    private final Map<UUID, ContractDraft> drafts = new LinkedHashMap<>();

    public ContractManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the live map itself, so anything written through it changes the board directly.
     */
    public Map<String, Contract> mutableContracts() {
        return contracts;
    }

    public Collection<Contract> contracts() {
        // Newest first by creation time; the result is an unmodifiable list built at call time.
        return contracts.values().stream()
                .sorted(Comparator.<Contract>comparingLong(Contract::createdAt).reversed())
                .toList();
    }

    public Optional<ContractDraft> draft(Player player) {
        return Optional.ofNullable(drafts.get(player.getUniqueId()));
    }

    public void start() {
        // Runs every 1200 ticks, one minute, and tickGuardContracts credits 60 seconds per run, so
        // these two figures must change together.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickGuardContracts, 1200L, 1200L);
    }

    public void createDraft(Player player, ContractType type) {
        double reward = plugin.getConfig().getDouble("contracts.default-reward", 100.0);
        long guardMinutes = plugin.getConfig().getLong("contracts.guard-duty-minutes", 10);
        // The draft converts guard minutes to seconds, so the default of 10 becomes 600.
        drafts.put(player.getUniqueId(), new ContractDraft(type, reward, guardMinutes));
        plugin.menuService().openContractBuilder(player);
    }

    public void publishDraft(Player player) {
        ContractDraft draft = drafts.get(player.getUniqueId());
        if (draft == null) {
            plugin.messages().error(player, "You do not have a contract draft.");
            return;
        }

        PlayerProfile profile = plugin.factionManager().profile(player);
        // Checks the draft's reward as it stands at publish time, and that amount is what gets
        // escrowed.
        if (profile.balance() < draft.reward()) {
            plugin.messages().error(player, "You need " + Texts.moneyPlain(draft.reward()) + " to escrow this reward.");
            return;
        }

        // A giver with no faction is stored with a null faction id.
        String factionId = plugin.factionManager().faction(player).map(Faction::id).orElse(null);
        Contract contract = new Contract(
                UUID.randomUUID().toString(),
                draft.type(),
                player.getUniqueId(),
                factionId,
                draft.title(),
                draft.reward()
        );
        draft.targetUuid().ifPresent(contract::targetUuid);
        draft.targetName().ifPresent(contract::targetName);
        contract.requiredMaterial(draft.requiredMaterial());
        contract.requiredAmount(draft.requiredAmount());
        contract.durationSeconds(draft.durationSeconds());

        // The reward is charged only after every check passes, and the draft is dropped so the
        // same draft cannot be published twice.
        profile.addBalance(-draft.reward());
        contracts.put(contract.id(), contract);
        drafts.remove(player.getUniqueId());
        plugin.saveData();
        plugin.messages().success(player, "Published contract: " + contract.title() + ".");
        plugin.menuService().openContracts(player);
    }

    public void accept(Player player, Contract contract) {
        if (contract.status() != ContractStatus.OPEN) {
            plugin.messages().error(player, "That contract is not open.");
            return;
        }
        // Prevents a giver from paying their own escrow back to themselves.
        if (contract.giver().equals(player.getUniqueId())) {
            plugin.messages().error(player, "You cannot accept your own contract.");
            return;
        }
        contract.status(ContractStatus.ACTIVE);
        contract.claimer(player.getUniqueId());
        contract.acceptedAt(System.currentTimeMillis());
        plugin.saveData();
        plugin.messages().success(player, "Accepted contract: " + contract.title() + ".");
    }

    public void cancel(Player player, Contract contract) {
        // Players with nortenia.admin may cancel contracts they did not give.
        if (!contract.giver().equals(player.getUniqueId()) && !player.hasPermission("nortenia.admin")) {
            plugin.messages().error(player, "Only the giver can cancel this contract.");
            return;
        }
        // Only OPEN and ACTIVE contracts reach the refund, including ones a worker has already
        // accepted.
        if (contract.status() == ContractStatus.COMPLETED) {
            plugin.messages().error(player, "Completed contracts cannot be cancelled.");
            return;
        }
        // The escrow was already refunded when the contract was cancelled.
        if (contract.status() == ContractStatus.CANCELLED) {
            plugin.messages().error(player, "That contract is already cancelled.");
            return;
        }
        // The refund targets the giver's profile by UUID, so it reaches a giver who is offline.
        plugin.factionManager().profile(contract.giver(), "Unknown").addBalance(contract.reward());
        contract.status(ContractStatus.CANCELLED);
        plugin.saveData();
        plugin.messages().warn(player, "Contract cancelled and escrow refunded.");
    }

    public void tryComplete(Player player, Contract contract) {
        // Only the recorded claimer of an ACTIVE contract may attempt completion here.
        if (contract.status() != ContractStatus.ACTIVE || contract.claimer().isEmpty()
                || !contract.claimer().get().equals(player.getUniqueId())) {
            plugin.messages().error(player, "You are not the active worker on this contract.");
            return;
        }
        switch (contract.type()) {
            case RESOURCE_COLLECTION -> {
                // containsAtLeast counts matching items across all stacks, and removeItem takes
                // them across stacks too. For example, 64 stone held as two stacks of 32 is
                // accepted.
                ItemStack required = new ItemStack(contract.requiredMaterial(), contract.requiredAmount());
                if (!player.getInventory().containsAtLeast(required, contract.requiredAmount())) {
                    plugin.messages().error(player, "You do not have the required resources.");
                    return;
                }
                player.getInventory().removeItem(required);
                complete(player, contract);
            }
            case GUARD_DUTY -> {
                // Progress grows only in 60-second steps from the guard tick, so a 600-second duty
                // needs ten qualifying minutes.
                if (contract.progressSeconds() >= contract.durationSeconds()) {
                    complete(player, contract);
                } else {
                    plugin.messages().warn(player, "Guard progress: " + contract.progressSeconds() + "/" + contract.durationSeconds() + " seconds.");
                }
            }
            // These types have no in-game check and finish through giverComplete.
            case CONSTRUCTION, RECRUITMENT ->
                    plugin.messages().warn(player, "The contract giver must mark this contract complete.");
            // Types not listed, including BOUNTY and MERCENARY_WORK, are completed in handleKill.
            default -> plugin.messages().warn(player, "This contract completes automatically when its objective is met.");
        }
    }

    public void giverComplete(Player giver, Contract contract) {
        if (!contract.giver().equals(giver.getUniqueId()) && !giver.hasPermission("nortenia.admin")) {
            plugin.messages().error(giver, "Only the giver can mark this complete.");
            return;
        }
        if (contract.status() != ContractStatus.ACTIVE || contract.claimer().isEmpty()) {
            plugin.messages().error(giver, "That contract is not active.");
            return;
        }
        // If the claimer is offline, the giver receives the confirmation message instead. The
        // reward still goes to the claimer's profile by UUID.
        Player claimer = Bukkit.getPlayer(contract.claimer().get());
        complete(claimer != null ? claimer : giver, contract);
    }

    public void handleKill(Player killer, Player victim) {
        PlayerProfile killerProfile = plugin.factionManager().profile(killer);
        PlayerProfile victimProfile = plugin.factionManager().profile(victim);
        // Kill and death counters change on every reported kill, whether or not a contract is
        // involved.
        killerProfile.kills(killerProfile.kills() + 1);
        victimProfile.deaths(victimProfile.deaths() + 1);

        for (Contract contract : contracts.values()) {
            if (contract.status() != ContractStatus.ACTIVE || contract.claimer().isEmpty()
                    || !contract.claimer().get().equals(killer.getUniqueId())) {
                continue;
            }
            // A bounty completes only when the victim is its recorded target.
            if (contract.type() == ContractType.BOUNTY
                    && contract.targetUuid().map(uuid -> uuid.equals(victim.getUniqueId())).orElse(false)) {
                complete(killer, contract);
            }
            // Any kill of a player whose faction is at war with the giver's faction completes
            // mercenary work. A factionless victim is passed as an empty id.
            if (contract.type() == ContractType.MERCENARY_WORK && contract.giverFactionId().isPresent()) {
                String factionId = contract.giverFactionId().get();
                boolean relevantWar = plugin.warManager().activeWarBetween(factionId,
                        plugin.factionManager().faction(victim.getUniqueId()).map(Faction::id).orElse(""));
                if (relevantWar) {
                    complete(killer, contract);
                }
            }
        }
        plugin.saveData();
    }

    public double suggestedBounty(PlayerProfile profile) {
        // Every five kills form a tier, and tiers past 25 kills pay the high rate. For example, 37
        // kills gives lowTier 7 and highTier (37 − 25) / 5 = 2, leaving 5 normal tiers: 5 × 10 + 2
        // × 20 = 90 at the defaults. Under five kills, the flat base is returned.
        int lowTier = profile.kills() / 5;
        if (lowTier <= 0) {
            return plugin.getConfig().getDouble("contracts.bounty-base-gold", 10.0);
        }
        int highTier = Math.max(0, profile.kills() - 25) / 5;
        int normalTier = Math.max(0, lowTier - highTier);
        return normalTier * plugin.getConfig().getDouble("contracts.bounty-base-gold", 10.0)
                + highTier * plugin.getConfig().getDouble("contracts.bounty-high-kill-gold", 20.0);
    }

    public void rate(Player rater, UUID target, int stars) {
        // Stars are clamped to 1–5. Ratings are keyed by rater, so rating the same giver again
        // overwrites the earlier score.
        stars = Math.max(1, Math.min(5, stars));
        PlayerProfile profile = plugin.factionManager().profile(target,
                Bukkit.getOfflinePlayer(target).getName() == null ? "Unknown" : Bukkit.getOfflinePlayer(target).getName());
        profile.ratingsReceived().put(rater.getUniqueId(), stars);
        plugin.saveData();
        plugin.messages().success(rater, "Rated contract giver " + stars + " stars.");
    }

    public Optional<ContractType> parseType(String raw) {
        // Case is ignored and hyphens become underscores, then the result is matched against the
        // enum name or the label with spaces turned into underscores. For example, "guard-duty"
        // matches GUARD_DUTY.
        String normalized = raw.toUpperCase(Locale.ROOT).replace('-', '_');
        for (ContractType type : ContractType.values()) {
            if (type.name().equals(normalized) || type.label().toUpperCase(Locale.ROOT).replace(' ', '_').equals(normalized)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }

    public void setDraftTarget(Player player, String targetName) {
        ContractDraft draft = drafts.get(player.getUniqueId());
        if (draft == null) {
            return;
        }
        // Looks the name up as an offline player and keeps the typed name when Bukkit knows no
        // name for that UUID.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        draft.target(target.getUniqueId(), target.getName() == null ? targetName : target.getName());
        plugin.menuService().openContractBuilder(player);
    }

    private void complete(Player actor, Contract contract) {
        // Keeps a contract from paying out twice when several completion routes reach it.
        if (contract.status() == ContractStatus.COMPLETED) {
            return;
        }
        contract.status(ContractStatus.COMPLETED);
        contract.completedAt(System.currentTimeMillis());
        // Pays by UUID so an offline claimer is credited; the message and the rating menu go only
        // to a claimer who is online.
        contract.claimer().ifPresent(uuid -> {
            PlayerProfile profile = plugin.factionManager().profile(uuid,
                    Bukkit.getOfflinePlayer(uuid).getName() == null ? "Unknown" : Bukkit.getOfflinePlayer(uuid).getName());
            profile.addBalance(contract.reward());
            profile.addReputation(1);

            Player online = Bukkit.getPlayer(uuid);
            if (online != null) {
                plugin.messages().success(online, "Contract complete: +" + Texts.moneyPlain(contract.reward()) + " and +1 reputation.");
                plugin.menuService().openRating(online, contract.giver());
            }
        });
        plugin.saveData();
        if (actor != null) {
            plugin.messages().success(actor, "Contract completed.");
        }
    }

    private void tickGuardContracts() {
        for (Contract contract : contracts.values()) {
            // Only ACTIVE guard contracts with both a claimer and a protected target are ticked.
            if (contract.status() != ContractStatus.ACTIVE || contract.type() != ContractType.GUARD_DUTY
                    || contract.claimer().isEmpty() || contract.targetUuid().isEmpty()) {
                continue;
            }
            Player guard = Bukkit.getPlayer(contract.claimer().get());
            Player target = Bukkit.getPlayer(contract.targetUuid().get());
            // Both players must be online and in the same world, since Bukkit's distanceSquared
            // throws for locations in different worlds.
            if (guard == null || target == null || !guard.getWorld().equals(target.getWorld())) {
                continue;
            }
            // Compares squared distances (576) to test "within 24 blocks" without a square root.
            if (guard.getLocation().distanceSquared(target.getLocation()) <= 24 * 24) {
                contract.progressSeconds(contract.progressSeconds() + 60L);
                if (contract.progressSeconds() >= contract.durationSeconds()) {
                    complete(guard, contract);
                }
            }
        }
        // Saves after every tick, whether or not anything changed.
        plugin.saveData();
    }

    /**
     * Mutable editing state held between createDraft and publishDraft; only ContractManager can
     * construct one.
     */
    public static final class ContractDraft {
        private final ContractType type;
        private String title;
        private double reward;
        private UUID targetUuid;
        private String targetName;
        /**
         * Defaults for resource contracts are 64 stone unless the player changes them.
         */
        private Material requiredMaterial = Material.STONE;
        private int requiredAmount = 64;
        private long durationSeconds;

        private ContractDraft(ContractType type, double reward, long guardMinutes) {
            this.type = type;
            this.title = type.label();
            this.reward = reward;
            this.durationSeconds = guardMinutes * 60L;
        }

        public ContractType type() {
            return type;
        }

        public String title() {
            return title;
        }

        public void title(String title) {
            this.title = title;
        }

        public double reward() {
            return reward;
        }

        public void reward(double reward) {
            // NaN becomes 0 and negatives clamp to 0, so a draft can carry a zero reward.
            this.reward = Double.isNaN(reward) ? 0.0 : Math.max(0.0, reward);
        }

        public Optional<UUID> targetUuid() {
            return Optional.ofNullable(targetUuid);
        }

        public void target(UUID uuid, String name) {
            this.targetUuid = uuid;
            this.targetName = name;
        }

        public Optional<String> targetName() {
            return Optional.ofNullable(targetName);
        }

        public Material requiredMaterial() {
            return requiredMaterial;
        }

        public void requiredMaterial(Material requiredMaterial) {
            this.requiredMaterial = requiredMaterial;
        }

        public int requiredAmount() {
            return requiredAmount;
        }

        public void requiredAmount(int requiredAmount) {
            // Clamped to at least one item.
            this.requiredAmount = Math.max(1, requiredAmount);
        }

        public long durationSeconds() {
            return durationSeconds;
        }

        public void durationSeconds(long durationSeconds) {
            // Negatives become 0. A zero-second guard contract completes on the worker's first
            // tryComplete.
            this.durationSeconds = Math.max(0, durationSeconds);
        }
    }
}
