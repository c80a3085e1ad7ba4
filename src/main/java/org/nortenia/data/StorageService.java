/*
 * Persists players, factions, plots, contracts, wars and the war-session schedule to a single
 * data.yml in the plugin data folder. load clears every live map held by the managers, then fills
 * them section by section, silently skipping any entry whose UUID, enum value or material does not
 * parse, and ends with rebuildIndexes so derived lookups match the loaded factions. save builds a
 * fresh YAML tree from the managers' current collections and overwrites the file, logging rather
 * than throwing on I/O failure. Each load helper reads the keys its save counterpart writes, so a
 * renamed key must change in both.
 */
package org.nortenia.data;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.nortenia.NorteniaPlugin;
import org.nortenia.manager.FactionManager;
import org.nortenia.model.ChunkKey;
import org.nortenia.model.Contract;
import org.nortenia.model.ContractStatus;
import org.nortenia.model.ContractType;
import org.nortenia.model.Faction;
import org.nortenia.model.FactionRole;
import org.nortenia.model.LocationData;
import org.nortenia.model.PlayerProfile;
import org.nortenia.model.Plot;
import org.nortenia.model.PlotType;
import org.nortenia.model.RolePermission;
import org.nortenia.model.War;
import org.nortenia.model.WarStatus;
import org.nortenia.model.WarType;

public final class StorageService {
    private final NorteniaPlugin plugin;
    private final File file;

    public StorageService(NorteniaPlugin plugin) {
        this.plugin = plugin;
        // The data folder may not exist yet; save creates it before writing.
        this.file = new File(plugin.getDataFolder(), "data.yml");
    }

    public void load() {
        // The maps are cleared before the file check, so calling load on a running server discards
        // all in-memory state even when no file exists.
        plugin.factionManager().mutableFactions().clear();
        plugin.factionManager().mutableProfiles().clear();
        plugin.factionManager().mutableClaimIndex().clear();
        plugin.plotManager().mutablePlots().clear();
        plugin.contractManager().mutableContracts().clear();
        plugin.warManager().mutableWars().clear();
        if (!file.exists()) {
            // With no file the state stays empty, but the indexes are still rebuilt so they agree
            // with the emptied maps.
            plugin.factionManager().rebuildIndexes();
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // A missing top-level section comes back as null, and each loader returns early on null,
        // so a partial file loads what it has.
        loadProfiles(yaml.getConfigurationSection("players"));
        loadFactions(yaml.getConfigurationSection("factions"));
        loadPlots(yaml.getConfigurationSection("plots"));
        loadContracts(yaml.getConfigurationSection("contracts"));
        loadWars(yaml.getConfigurationSection("wars"));
        ConfigurationSection session = yaml.getConfigurationSection("warSession");
        // Restored only when the section exists; inside it, missing keys read as false and 0.
        if (session != null) plugin.warManager().restoreSchedule(session.getBoolean("active"), session.getLong("nextStart"), session.getLong("endsAt"));
        // Runs last, after every faction and its claims are in the map, so the rebuilt indexes see
        // the complete loaded state.
        plugin.factionManager().rebuildIndexes();
    }

    public void save() {
        // A new tree rather than the loaded one, so entries removed from memory do not linger; the
        // whole file is replaced on each save.
        YamlConfiguration yaml = new YamlConfiguration();
        saveProfiles(yaml.createSection("players"));
        saveFactions(yaml.createSection("factions"));
        savePlots(yaml.createSection("plots"));
        saveContracts(yaml.createSection("contracts"));
        saveWars(yaml.createSection("wars"));
        ConfigurationSection session = yaml.createSection("warSession");
        session.set("active", plugin.warManager().sessionActive());
        session.set("nextStart", plugin.warManager().nextSessionStart());
        session.set("endsAt", plugin.warManager().sessionEndsAt());
        try {
            // A failed mkdirs only logs; the write is still attempted and its IOException is
            // caught below.
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().warning("Could not create plugin data folder.");
            }
            yaml.save(file);
        } catch (IOException ex) {
            // On failure nothing is written and the in-memory state is left as it was; there is no
            // retry.
            plugin.getLogger().severe("Could not save data.yml: " + ex.getMessage());
        }
    }

    private void loadProfiles(ConfigurationSection players) {
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            Optional<UUID> uuid = uuid(key);
            // Keys that are not valid UUIDs are skipped without any log.
            if (uuid.isEmpty()) continue;
            ConfigurationSection section = players.getConfigurationSection(key);
            if (section == null) continue;
            // Missing values default to the name "Unknown" and a balance of 0.
            PlayerProfile profile = new PlayerProfile(uuid.get(), section.getString("name", "Unknown"), section.getDouble("balance", 0));
            profile.factionId(section.getString("factionId", null));
            profile.reputation(section.getInt("reputation", 0));
            profile.kills(section.getInt("kills", 0));
            profile.deaths(section.getInt("deaths", 0));
            profile.loanBalance(section.getDouble("loanBalance", 0));
            profile.loanDueAt(section.getLong("loanDueAt", 0));
            ConfigurationSection ratings = section.getConfigurationSection("ratings");
            if (ratings != null) {
                // Each rater key that parses as a UUID maps to its integer rating; malformed rater
                // keys are dropped.
                for (String rater : ratings.getKeys(false)) uuid(rater).ifPresent(raterUuid -> profile.ratingsReceived().put(raterUuid, ratings.getInt(rater)));
            }
            plugin.factionManager().mutableProfiles().put(profile.uuid(), profile);
        }
    }

    private void saveProfiles(ConfigurationSection players) {
        for (PlayerProfile profile : plugin.factionManager().profiles()) {
            ConfigurationSection section = players.createSection(profile.uuid().toString());
            section.set("name", profile.name());
            // Setting null removes the key in Bukkit configuration, so a profile without a faction
            // has no factionId entry and load reads back null.
            section.set("factionId", profile.factionId().orElse(null));
            section.set("balance", profile.balance());
            section.set("reputation", profile.reputation());
            section.set("kills", profile.kills());
            section.set("deaths", profile.deaths());
            section.set("loanBalance", profile.loanBalance());
            section.set("loanDueAt", profile.loanDueAt());
            // The ratings section is always created, even for a profile with no ratings, which
            // loads back as an empty map.
            ConfigurationSection ratings = section.createSection("ratings");
            profile.ratingsReceived().forEach((rater, stars) -> ratings.set(rater.toString(), stars));
        }
    }

    private void loadFactions(ConfigurationSection factions) {
        if (factions == null) return;
        for (String id : factions.getKeys(false)) {
            ConfigurationSection section = factions.getConfigurationSection(id);
            if (section == null) continue;
            Optional<UUID> leader = uuid(section.getString("leader", ""));
            // A faction without a parseable leader is dropped entirely, along with its members,
            // claims and plots list.
            if (leader.isEmpty()) continue;
            Faction faction = new Faction(id, section.getString("name", id), leader.get(), section.getDouble("balance", 0));
            // Cleared so that only the stored contents, plus the leader and default roles re-added
            // below, end up in these collections.
            faction.members().clear();
            faction.memberRoles().clear();
            faction.claims().clear();
            faction.plots().clear();
            faction.roles().clear();
            ConfigurationSection home = section.getConfigurationSection("home");
            // The world defaults to "world"; yaw and pitch are stored as doubles and narrowed back
            // to float.
            if (home != null) faction.home(new LocationData(home.getString("world", "world"), home.getDouble("x"), home.getDouble("y"), home.getDouble("z"), (float) home.getDouble("yaw"), (float) home.getDouble("pitch")));
            for (String member : section.getStringList("members")) uuid(member).ifPresent(faction.members()::add);
            ConfigurationSection memberRoles = section.getConfigurationSection("memberRoles");
            if (memberRoles != null) {
                for (String member : memberRoles.getKeys(false)) uuid(member).ifPresent(uuid -> faction.memberRoles().put(uuid, memberRoles.getString(member, "member")));
            }
            loadRoles(faction, section.getConfigurationSection("roles"));
            // Default roles are added only when no stored role parsed, so a faction with at least
            // one saved role keeps exactly its saved set.
            if (faction.roles().isEmpty()) FactionManager.addDefaultRoles(faction);
            // The leader is always a member; putIfAbsent gives them "leader" only when the file
            // had no role for them, so a leader stored as "officer" stays "officer".
            faction.members().add(faction.leader());
            faction.memberRoles().putIfAbsent(faction.leader(), "leader");
            // Claims are stored as strings and parsed by ChunkKey.parse; any that fail to parse
            // are dropped.
            for (String claim : section.getStringList("claims")) ChunkKey.parse(claim).ifPresent(faction.claims()::add);
            // Plot ids are copied as written and are not checked against the plots loaded
            // afterwards.
            faction.plots().addAll(section.getStringList("plots"));
            ConfigurationSection deposits = section.getConfigurationSection("deposits");
            if (deposits != null) {
                for (String member : deposits.getKeys(false)) uuid(member).ifPresent(uuid -> faction.memberDeposits().put(uuid, deposits.getDouble(member)));
            }
            ConfigurationSection vault = section.getConfigurationSection("lootVault");
            if (vault != null) {
                for (String materialName : vault.getKeys(false)) {
                    // Unknown material names make matchMaterial return null, and those vault
                    // entries are dropped.
                    Material material = Material.matchMaterial(materialName);
                    if (material != null) faction.lootVault().put(material, vault.getInt(materialName));
                }
            }
            plugin.factionManager().mutableFactions().put(faction.id(), faction);
        }
    }

    private void saveFactions(ConfigurationSection factions) {
        for (Faction faction : plugin.factionManager().factions()) {
            ConfigurationSection section = factions.createSection(faction.id());
            section.set("name", faction.name());
            section.set("leader", faction.leader().toString());
            section.set("balance", faction.balance());
            // The home section is written only when a home is set; on load its absence leaves the
            // home unset.
            faction.home().ifPresent(home -> {
                ConfigurationSection homeSection = section.createSection("home");
                homeSection.set("world", home.world());
                homeSection.set("x", home.x());
                homeSection.set("y", home.y());
                homeSection.set("z", home.z());
                homeSection.set("yaw", home.yaw());
                homeSection.set("pitch", home.pitch());
            });
            section.set("members", faction.members().stream().map(UUID::toString).toList());
            ConfigurationSection memberRoles = section.createSection("memberRoles");
            faction.memberRoles().forEach((uuid, role) -> memberRoles.set(uuid.toString(), role));
            ConfigurationSection roles = section.createSection("roles");
            // Each role is written under its map key, which loadRoles uses again as the role key.
            faction.roles().forEach((key, role) -> {
                ConfigurationSection roleSection = roles.createSection(key);
                roleSection.set("displayName", role.displayName());
                roleSection.set("hexColor", role.hexColor());
                roleSection.set("military", role.military());
                roleSection.set("permissions", role.permissions().stream().map(Enum::name).toList());
            });
            section.set("claims", faction.claims().stream().map(ChunkKey::asString).toList());
            section.set("plots", List.copyOf(faction.plots()));
            ConfigurationSection deposits = section.createSection("deposits");
            faction.memberDeposits().forEach((uuid, amount) -> deposits.set(uuid.toString(), amount));
            ConfigurationSection vault = section.createSection("lootVault");
            faction.lootVault().forEach((material, amount) -> vault.set(material.name(), amount));
        }
    }

    private void loadRoles(Faction faction, ConfigurationSection roles) {
        if (roles == null) return;
        for (String key : roles.getKeys(false)) {
            ConfigurationSection role = roles.getConfigurationSection(key);
            if (role == null) continue;
            // Unknown permission names are skipped, so a role can load with fewer permissions than
            // were saved, or none.
            EnumSet<RolePermission> permissions = EnumSet.noneOf(RolePermission.class);
            for (String permission : role.getStringList("permissions")) parseEnum(RolePermission.class, permission).ifPresent(permissions::add);
            // Missing fields default to the key as display name, colour "#FFFFFF" and
            // non-military.
            faction.roles().put(key, new FactionRole(key, role.getString("displayName", key), role.getString("hexColor", "#FFFFFF"), role.getBoolean("military", false), permissions));
        }
    }

    private void loadPlots(ConfigurationSection plots) {
        if (plots == null) return;
        for (String id : plots.getKeys(false)) {
            ConfigurationSection section = plots.getConfigurationSection(id);
            if (section == null) continue;
            Optional<PlotType> type = parseEnum(PlotType.class, section.getString("type", ""));
            // A plot whose type is missing or unknown is skipped.
            if (type.isEmpty()) continue;
            // Missing coordinates read as 0 and a missing factionId as an empty string; bounds are
            // taken as stored, without checking that min is below max.
            Plot plot = new Plot(id, section.getString("factionId", ""), section.getString("name", id), type.get(), section.getString("world", "world"), section.getInt("minX"), section.getInt("minY"), section.getInt("minZ"), section.getInt("maxX"), section.getInt("maxY"), section.getInt("maxZ"));
            // The owner is set only when a valid UUID is stored, otherwise the plot keeps whatever
            // owner the constructor gave it.
            uuid(section.getString("owner", "")).ifPresent(plot::owner);
            plot.price(section.getDouble("price", 0));
            plot.lastGeneratedAt(section.getLong("lastGeneratedAt", 0));
            for (String renter : section.getStringList("renters")) uuid(renter).ifPresent(plot.renters()::add);
            plugin.plotManager().mutablePlots().put(plot.id(), plot);
        }
    }

    private void savePlots(ConfigurationSection plots) {
        for (Plot plot : plugin.plotManager().plots()) {
            ConfigurationSection section = plots.createSection(plot.id());
            section.set("factionId", plot.factionId());
            section.set("name", plot.name());
            section.set("type", plot.type().name());
            section.set("world", plot.world());
            section.set("minX", plot.minX());
            section.set("minY", plot.minY());
            section.set("minZ", plot.minZ());
            section.set("maxX", plot.maxX());
            section.set("maxY", plot.maxY());
            section.set("maxZ", plot.maxZ());
            // An unowned plot writes null, which removes the key; on load the empty default leaves
            // the owner unset.
            section.set("owner", plot.owner().map(UUID::toString).orElse(null));
            section.set("price", plot.price());
            section.set("lastGeneratedAt", plot.lastGeneratedAt());
            section.set("renters", plot.renters().stream().map(UUID::toString).toList());
        }
    }

    private void loadContracts(ConfigurationSection contracts) {
        if (contracts == null) return;
        for (String id : contracts.getKeys(false)) {
            ConfigurationSection section = contracts.getConfigurationSection(id);
            if (section == null) continue;
            Optional<ContractType> type = parseEnum(ContractType.class, section.getString("type", ""));
            Optional<UUID> giver = uuid(section.getString("giver", ""));
            // Both a known type and a valid giver UUID are required; a contract missing either is
            // skipped.
            if (type.isEmpty() || giver.isEmpty()) continue;
            // The title defaults to the type's label.
            Contract contract = new Contract(id, type.get(), giver.get(), section.getString("giverFactionId", null), section.getString("title", type.get().label()), section.getDouble("reward", 0));
            // The status defaults to "OPEN"; an unrecognised stored status leaves the status the
            // constructor set.
            parseEnum(ContractStatus.class, section.getString("status", "OPEN")).ifPresent(contract::status);
            uuid(section.getString("claimer", "")).ifPresent(contract::claimer);
            uuid(section.getString("targetUuid", "")).ifPresent(contract::targetUuid);
            contract.targetName(section.getString("targetName", null));
            Material material = Material.matchMaterial(section.getString("requiredMaterial", "STONE"));
            // A missing or unknown material falls back to STONE, and a missing amount to 64.
            contract.requiredMaterial(material == null ? Material.STONE : material);
            contract.requiredAmount(section.getInt("requiredAmount", 64));
            contract.durationSeconds(section.getLong("durationSeconds", 0));
            contract.progressSeconds(section.getLong("progressSeconds", 0));
            // A missing creation time becomes the moment of loading, so such a contract looks
            // newly created after each restart until it is saved.
            contract.createdAt(section.getLong("createdAt", System.currentTimeMillis()));
            contract.acceptedAt(section.getLong("acceptedAt", 0));
            contract.completedAt(section.getLong("completedAt", 0));
            plugin.contractManager().mutableContracts().put(contract.id(), contract);
        }
    }

    private void saveContracts(ConfigurationSection contracts) {
        for (Contract contract : plugin.contractManager().contracts()) {
            ConfigurationSection section = contracts.createSection(contract.id());
            section.set("type", contract.type().name());
            section.set("status", contract.status().name());
            section.set("giver", contract.giver().toString());
            section.set("giverFactionId", contract.giverFactionId().orElse(null));
            section.set("claimer", contract.claimer().map(UUID::toString).orElse(null));
            section.set("title", contract.title());
            section.set("reward", contract.reward());
            section.set("targetUuid", contract.targetUuid().map(UUID::toString).orElse(null));
            section.set("targetName", contract.targetName().orElse(null));
            section.set("requiredMaterial", contract.requiredMaterial().name());
            section.set("requiredAmount", contract.requiredAmount());
            section.set("durationSeconds", contract.durationSeconds());
            section.set("progressSeconds", contract.progressSeconds());
            section.set("createdAt", contract.createdAt());
            section.set("acceptedAt", contract.acceptedAt());
            section.set("completedAt", contract.completedAt());
        }
    }

    private void loadWars(ConfigurationSection wars) {
        if (wars == null) return;
        for (String id : wars.getKeys(false)) {
            ConfigurationSection section = wars.getConfigurationSection(id);
            if (section == null) continue;
            Optional<WarType> type = parseEnum(WarType.class, section.getString("type", ""));
            if (type.isEmpty()) continue;
            // Attacker and defender ids default to empty strings and are not checked against the
            // loaded factions.
            War war = new War(id, section.getString("attackerId", ""), section.getString("defenderId", ""), type.get());
            parseEnum(WarStatus.class, section.getString("status", "DECLARED")).ifPresent(war::status);
            war.attackerPoints(section.getInt("attackerPoints", 0));
            war.defenderPoints(section.getInt("defenderPoints", 0));
            // As with contracts, a missing declaration time becomes the time of loading.
            war.declaredAt(section.getLong("declaredAt", System.currentTimeMillis()));
            war.startedAt(section.getLong("startedAt", 0));
            war.endedAt(section.getLong("endedAt", 0));
            plugin.warManager().mutableWars().put(war.id(), war);
        }
    }

    private void saveWars(ConfigurationSection wars) {
        for (War war : plugin.warManager().wars()) {
            ConfigurationSection section = wars.createSection(war.id());
            section.set("attackerId", war.attackerId());
            section.set("defenderId", war.defenderId());
            section.set("type", war.type().name());
            section.set("status", war.status().name());
            section.set("attackerPoints", war.attackerPoints());
            section.set("defenderPoints", war.defenderPoints());
            section.set("declaredAt", war.declaredAt());
            section.set("startedAt", war.startedAt());
            section.set("endedAt", war.endedAt());
        }
    }

    /**
     * Null, blank and malformed strings all yield an empty Optional, so one bad entry is skipped
     * instead of aborting the whole load.
     */
    private Optional<UUID> uuid(String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        try {
            return Optional.of(UUID.fromString(raw));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }

    private <T extends Enum<T>> Optional<T> parseEnum(Class<T> type, String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        try {
            // Upper-casing with Locale.ROOT lets "open" match OPEN and keeps the conversion
            // independent of the server locale, where a locale such as Turkish would map "i" to a
            // dotted capital that no enum constant uses.
            return Optional.of(Enum.valueOf(type, raw.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }
    }
}
