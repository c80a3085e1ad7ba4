// Stand-in for Paper API 1.21 (TabCompleter): only the members Nortenia calls.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface TabCompleter {
    @Nullable List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
