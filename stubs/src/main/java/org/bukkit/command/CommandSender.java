// Stand-in for Paper API 1.21 (CommandSender): only the members Nortenia calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
}
