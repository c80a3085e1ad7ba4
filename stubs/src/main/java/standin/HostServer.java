// Stand-in Minecraft server for running Nortenia without Paper: the in-memory server behind Bukkit.getServer(),
// with its players, its one world, the plugin's commands, and the output every message goes to.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.*;
import java.util.logging.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

final class HostServer implements Server, ItemFactory {
    private final PrintStream out;
    final HostWorld world = new HostWorld();
    final Events events = new Events(this);
    final Scheduler scheduler = new Scheduler(this);
    final Sender console = new Sender();
    /** Everyone who joined in this run, by lower-case name, in join order. */
    final Map<String, HostPlayer> players = new LinkedHashMap<>();
    final Set<String> ops = new HashSet<>();
    /** plugin.yml's commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** plugin.yml's permission defaults: true, false, op or "not op". */
    private final Map<String, String> permissionDefaults = new HashMap<>();

    HostServer(PrintStream out) {
        this.out = out;
    }

    void print(String line) {
        out.println(line);
        out.flush();
    }

    /** The plugin threw: the run goes on, with the reason printed and the trace on stderr. */
    void fail(String what, Throwable error) {
        print("[console] error: " + what + ": " + error);
        error.printStackTrace();
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** An op holds every permission; anyone else those that plugin.yml grants by default. */
    boolean permits(String permission, boolean op) {
        String fallback = permissionDefaults.getOrDefault(permission.toLowerCase(Locale.ROOT), "op");
        // In this stub an op gets every permission, even one whose default is false or "not op".
        // In Bukkit those permissions are withheld from ops.
        return op || fallback.equals("true") || fallback.equals("not op");
    }

    /** Constructs plugin.yml's main class and registers the commands and permissions it declares. */
    JavaPlugin loadPlugin(File dataFolder) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = Objects.requireNonNull(loader.getResource("plugin.yml"), "No plugin.yml on the class path");
        Map<String, Object> yml;
        JavaPlugin plugin;
        try (InputStream in = url.openStream()) {
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            plugin = Class.forName(String.valueOf(yml.get("main")), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plugin of " + url, e);
        }
        plugin.init(this, String.valueOf(yml.get("name")), dataFolder, logger());
        map(yml.get("commands")).forEach((label, value) -> {
            Map<String, Object> props = map(value);
            PluginCommand command = new PluginCommand(label, plugin);
            if (props.get("usage") != null) command.setUsage(String.valueOf(props.get("usage")));
            Object aliases = props.getOrDefault("aliases", List.of());
            command.setAliases(aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of(String.valueOf(aliases)));
            commands.put(label.toLowerCase(Locale.ROOT), command);
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        map(yml.get("permissions")).forEach((permission, value) -> {
            Object fallback = map(value).get("default");
            if (fallback != null) permissionDefaults.put(permission.toLowerCase(Locale.ROOT), String.valueOf(fallback).toLowerCase(Locale.ROOT));
        });
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object node) {
        return node instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
    }

    /** The plugin's logger prints "[log] TEXT", the message only. */
    private Logger logger() {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { if (isLoggable(record)) print("[log] " + formatter.formatMessage(record)); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return logger;
    }

    HostPlayer known(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override public Events getPluginManager() { return events; }
    @Override public Scheduler getScheduler() { return scheduler; }
    @Override public ItemFactory getItemFactory() { return this; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * This stub matches the world name exactly, unlike Paper, which ignores case.
     */
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public List<HostPlayer> getOnlinePlayers() { return players.values().stream().filter(HostPlayer::isOnline).toList(); }

    @Override
    public Player getPlayerExact(String name) {
        HostPlayer player = known(name);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (HostPlayer player : players.values()) if (player.getUniqueId().equals(id)) return player;
        return new Stranger(id, null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        HostPlayer player = known(name);
        return player != null ? player : new Stranger(HostPlayer.uuid(name), name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest size must be 9..54 and a multiple of 9, not " + size);
        return new HostInventory(owner, size, title);
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        // Only PLAYER_HEAD gets skull meta in this stub. In Paper every skull and head material,
        // wall variants included, gets SkullMeta.
        return material.isAir() ? null : material == Material.PLAYER_HEAD ? new HostMeta.Skull() : new HostMeta();
    }

    /** A player this server has not seen join. */
    record Stranger(UUID id, String name) implements OfflinePlayer {
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isOnline() { return false; }
    }

    /** The console holds every permission and prints "[console] TEXT". */
    final class Sender implements CommandSender {
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    }
}
