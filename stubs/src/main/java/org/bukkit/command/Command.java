// Stand-in for Paper API 1.21 (Command): only the members Nortenia and the host call.
package org.bukkit.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String usageMessage;
    private List<String> aliases = List.of();

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** With no completer of its own, a command offers the online players whose names fit the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    public String getName() { return name; }
    public String getUsage() { return usageMessage; }
    public List<String> getAliases() { return aliases; }

    public Command setUsage(String usage) {
        this.usageMessage = usage;
        return this;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = List.copyOf(aliases);
        return this;
    }
}
