// Stand-in for Paper API 1.21 (CommandExecutor): only the members Nortenia calls.
package org.bukkit.command;

@FunctionalInterface
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
