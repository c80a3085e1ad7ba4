package org.nortenia.command;

import java.util.Arrays;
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
import org.nortenia.model.Faction;
import org.nortenia.model.WarType;

/**
 * /f and /factions. The menus reach everything else, so only claiming and war by name live here.
 */
public final class FactionCommand implements CommandExecutor, TabCompleter {
    private final NorteniaPlugin plugin;

    public FactionCommand(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().error(sender, "Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            plugin.menuService().openMain(player);
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "claim" -> plugin.factionManager().claim(player);
            case "unclaim" -> plugin.factionManager().unclaim(player);
            case "war" -> {
                if (args.length < 3) return false;
                // Faction names may hold spaces, so every word between "war" and the type is the name.
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1));
                Optional<Faction> defender = plugin.factionManager().factionByName(name);
                Optional<WarType> type = plugin.warManager().parseType(args[args.length - 1]);
                if (defender.isEmpty()) {
                    plugin.messages().error(player, "No faction is named " + name + ".");
                } else if (type.isEmpty()) {
                    plugin.messages().error(player, "Unknown war type. Use " + names(WarType.values()) + ".");
                } else {
                    plugin.warManager().declare(player, defender.get(), type.get());
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return matching(args[0], Stream.of("claim", "unclaim", "war"));
        if (args.length >= 3 && args[0].equalsIgnoreCase("war")) {
            return matching(args[args.length - 1], lowerCaseNames(WarType.values()));
        }
        return List.of();
    }

    /**
     * Lower-case constant names joined by commas, as the commands accept them.
     */
    static String names(Enum<?>[] values) {
        return String.join(", ", lowerCaseNames(values).toList());
    }

    /**
     * The constants' names in lower case, as the commands accept and complete them.
     */
    static Stream<String> lowerCaseNames(Enum<?>[] values) {
        return Arrays.stream(values).map(value -> value.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The options that start with what the player has typed so far, ignoring case.
     */
    static List<String> matching(String typed, Stream<String> options) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.filter(option -> option.startsWith(prefix)).toList();
    }
}
