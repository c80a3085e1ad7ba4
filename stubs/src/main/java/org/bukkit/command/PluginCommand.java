// Stand-in for Paper API 1.21 (PluginCommand): only the members Nortenia and the host call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private @Nullable CommandExecutor executor;
    private @Nullable TabCompleter completer;

    /** Protected in Paper; public so the stand-in host can build commands from plugin.yml. */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    /** A false result (or no executor) sends the usage, with {@code <command>} replaced by the label. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return result != null ? result : super.tabComplete(sender, alias, args);
    }

    public void setExecutor(@Nullable CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(@Nullable TabCompleter completer) { this.completer = completer; }
    public Plugin getPlugin() { return owningPlugin; }
}
