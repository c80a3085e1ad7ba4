/*
 * Routes the plot command for players. No arguments open the Plots menu, and the single argument
 * "claim", in any case, asks the plot manager to buy the apartment where the player stands.
 * Anything else returns false so the server prints the usage, and non-players only get an error.
 */
package org.nortenia.command;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;

/**
 * /plot: the Plots menu, and buying the apartment the player stands in.
 */
public final class PlotCommand implements CommandExecutor, TabCompleter {
    private final NorteniaPlugin plugin;

    public PlotCommand(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().error(sender, "Only players can use this command.");
            return true;
        }
        if (args.length == 0) {
            plugin.menuService().openPlots(player);
            return true;
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("claim")) {
            plugin.plotManager().claimApartment(player);
            return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed, from the single option "claim", matched by prefix
        // ignoring case.
        return args.length == 1 ? FactionCommand.matching(args[0], Stream.of("claim")) : List.of();
    }
}
