/*
 * Handles the contract command for players. With no arguments it opens the contracts menu. With
 * "create <type>" it asks the contract manager to start a draft. With "bounty <name>" it finds a
 * known profile by name and reports its suggested bounty and kill count. Senders that are not
 * players get an error and nothing else happens. Tab completion offers the two subcommands and
 * then the lower-case contract type names, using the same prefix helpers as FactionCommand so both
 * commands list and complete types alike.
 */
package org.nortenia.command;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;
import org.nortenia.model.ContractType;
import org.nortenia.model.PlayerProfile;
import org.nortenia.util.Texts;

/**
 * /contract and /contracts: the contract list, a draft by type, and the suggested bounty.
 */
public final class ContractCommand implements CommandExecutor, TabCompleter {
    private final NorteniaPlugin plugin;

    public ContractCommand(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().error(sender, "Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            plugin.menuService().openContracts(player);
            return true;
        }
        // Both subcommands take exactly one argument, so any other count returns false and the
        // server prints the usage; a name or type made of several words is refused rather than
        // joined.
        if (args.length != 2) return false;
        switch (args[0].toLowerCase(Locale.ROOT)) {
            // An unknown type creates no draft, and the error lists every ContractType constant in
            // lower case, joined by commas.
            case "create" -> plugin.contractManager().parseType(args[1]).ifPresentOrElse(
                    type -> plugin.contractManager().createDraft(player, type),
                    () -> plugin.messages().error(player, "Unknown contract type. Types: " + FactionCommand.names(ContractType.values()) + "."));
            case "bounty" -> {
                // Every player who has joined has a profile, so an unknown name is one the server never saw.
                Optional<PlayerProfile> target = plugin.factionManager().profiles().stream()
                        .filter(profile -> profile.name().equalsIgnoreCase(args[1]))
                        .findFirst();
                // The search runs over every profile, ignoring case, and the first match wins, so
                // "carol" finds the profile stored as "Carol" and the reply uses the stored
                // spelling.
                target.ifPresentOrElse(
                        profile -> plugin.messages().success(player, "Suggested bounty for " + profile.name() + ": "
                                + Texts.moneyPlain(plugin.contractManager().suggestedBounty(profile)) + " (" + profile.kills() + " kills)."),
                        () -> plugin.messages().error(player, "No player named " + args[1] + " is known."));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return FactionCommand.matching(args[0], Stream.of("create", "bounty"));
        // Type names are completed only after "create"; "bounty" gets no name suggestions.
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            return FactionCommand.matching(args[1], FactionCommand.lowerCaseNames(ContractType.values()));
        }
        return List.of();
    }
}
