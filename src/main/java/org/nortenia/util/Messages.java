/*
 * Sends chat messages to command senders and players, each preceded by a bold "Nortenia" tag and a
 * muted " | " separator. Colors are read from the plugin config under messages.* keys, falling
 * back to the Texts hex constants. success, warn and error each pick a config color for the text
 * and route it through send. broadcast delivers to every online player and also logs the message.
 */
package org.nortenia.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.nortenia.NorteniaPlugin;

public final class Messages {
    private final NorteniaPlugin plugin;

    public Messages(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Rebuilt per call so the colors are read from config at send time.
     */
    public Component prefix() {
        return Texts.bold("Nortenia", plugin.getConfig().getString("messages.primary", Texts.GREEN)).append(Texts.text(" | ", plugin.getConfig().getString("messages.muted", Texts.MUTED)));
    }

    public void send(CommandSender sender, Component component) {
        sender.sendMessage(prefix().append(component));
    }

    /**
     * Overload picked when the argument's static type is Player; it produces the same prefixed
     * output.
     */
    public void send(Player player, Component component) {
        player.sendMessage(prefix().append(component));
    }

    public void success(CommandSender sender, String text) {
        send(sender, Texts.text(text, plugin.getConfig().getString("messages.primary", Texts.GREEN)));
    }

    public void warn(CommandSender sender, String text) {
        send(sender, Texts.text(text, plugin.getConfig().getString("messages.accent", Texts.GOLD)));
    }

    public void error(CommandSender sender, String text) {
        send(sender, Texts.text(text, plugin.getConfig().getString("messages.danger", Texts.RED)));
    }

    public void broadcast(Component component) {
        plugin.getServer().getOnlinePlayers().forEach(player -> send(player, component));
        // The log line omits the prefix and is serialized to plain text, so colors and decorations
        // are dropped.
        plugin.getLogger().info(PlainTextComponentSerializer.plainText().serialize(component));
    }
}
