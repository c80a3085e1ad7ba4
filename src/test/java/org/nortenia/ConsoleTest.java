package org.nortenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.nortenia.model.Faction;

import standin.Console;

/**
 * Runs the plugin in the stand-in host's console, as the README's start command does, and reads
 * what it prints.
 */
abstract class ConsoleTest {
    @TempDir
    Path dataFolder;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Console console;
    private int read;

    /**
     * Starts the plugin; the lines, if any, become config.yml before enabling.
     */
    Console start(String... configLines) {
        try {
            if (configLines.length > 0) Files.write(dataFolder.resolve("config.yml"), String.join("\n", configLines).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        console = new Console(dataFolder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return console;
    }

    void restart() {
        console.stop();
        console = new Console(dataFolder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
    }

    /**
     * Runs the lines and returns what they printed.
     */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        return output();
    }

    String output() {
        String all = bytes.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    void dispatch(Event event) {
        console.dispatch(event);
    }

    Player player(String name) {
        return console.player(name);
    }

    NorteniaPlugin plugin() {
        return (NorteniaPlugin) console.plugin();
    }

    /**
     * The stand-in host's fixed UUID for a name, known even while that player has not joined.
     */
    static UUID uuid(String player) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
    }

    Faction faction(String name) {
        return plugin().factionManager().factionByName(name).orElseThrow();
    }

    /**
     * Joins the player and founds the faction through the main menu and the chat prompt.
     */
    Faction found(String player, String name) {
        run("join " + player, player + " /f", player + " click 22", player + " chat " + name, player + " close");
        return faction(name);
    }

    /**
     * Invites and accepts through the menus; the player joins as recruit.
     */
    void recruit(String leader, String player, String factionName) {
        run("join " + player, leader + " /f", leader + " click 12", leader + " click 48", leader + " chat " + player, leader + " close");
        run(player + " /f", player + " click 10", player + " close");
        assertTrue(faction(factionName).members().contains(uuid(player)), player + " joined " + factionName);
    }

    static void assertHas(String output, String expected) {
        assertTrue(output.contains(expected), () -> "expected «" + expected + "» in:\n" + output);
    }

    static void assertLacks(String output, String unexpected) {
        assertTrue(!output.contains(unexpected), () -> "did not expect «" + unexpected + "» in:\n" + output);
    }

    @AfterEach
    void stopConsole() {
        if (console != null) console.stop();
    }
}
