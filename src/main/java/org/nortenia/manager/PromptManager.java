package org.nortenia.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.nortenia.NorteniaPlugin;

/**
 * Asks a player a question in chat and hands the next chat line to a callback. A new prompt
 * replaces any earlier one for the same player.
 */
public final class PromptManager implements Listener {
    private final NorteniaPlugin plugin;
    // Chat arrives on async threads, hence the concurrent map.
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    public PromptManager(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    public void prompt(Player player, Component question, Consumer<String> answer) {
        // The menu is closed so the player can type into chat.
        player.closeInventory();
        pending.put(player.getUniqueId(), answer);
        plugin.messages().send(player, question);
    }

    /**
     * Runs first so the answer is cancelled before any other chat handling, and nobody else sees it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Consumer<String> answer = pending.remove(event.getPlayer().getUniqueId());
        if (answer == null) {
            return;
        }
        event.setCancelled(true);
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        // Answers change plugin state and open menus, which must happen on the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> answer.accept(text));
    }
}
