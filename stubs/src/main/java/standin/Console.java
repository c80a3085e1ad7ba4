// Stand-in Minecraft server for running Nortenia without Paper: the console. It loads the plugin named in
// plugin.yml, enables it, performs one action a line (the line table of the project's stand-in
// specification) and disables the plugin at "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives a HostServer from text lines. The constructor installs the server as Bukkit's, then loads
 * and enables the plugin. For each line, run strips and echoes it, and perform switches on the
 * first word. Console words are handled directly; any other first word is taken as a player name,
 * whose line is tried by command and, failing that, by act. Lines that cannot be read throw
 * Unreadable, which run prints before going on, while other runtime and linkage errors go to the
 * server's fail. The stopped flag, set once by stop, turns every later line into an error and
 * stops tasks from running.
 */
public final class Console {
    private final HostServer server;
    private final JavaPlugin plugin;
    /**
     * Set only by stop; from then on run rejects every line and main stops reading.
     */
    private boolean stopped;

    /** A line the console cannot read: it prints "[console] error: WHY" and the run goes on. */
    private static final class Unreadable extends RuntimeException {
        Unreadable(String why) {
            // No cause, no suppression and no stack trace, since run prints only the message.
            super(why, null, false, false);
        }
    }

    /** Builds a fresh server (replacing any earlier one), loads the plugin from plugin.yml and enables it. */
    public Console(File dataFolder, PrintStream out) {
        server = new HostServer(out);
        // Set before the plugin loads, so Bukkit's static calls made during loading and onEnable
        // reach this server.
        Bukkit.setServer(server);
        plugin = server.loadPlugin(dataFolder);
        plugin.setEnabled(true);
        // Runs whatever is already due, such as tasks scheduled during onEnable, before any line
        // is read.
        server.scheduler.runDue();
    }

    /** Data folder args[0], else run/plugins/Nortenia; reads standard input until "stop" or its end. */
    public static void main(String[] args) throws IOException {
        Console console = new Console(new File(args.length > 0 ? args[0] : "run/plugins/Nortenia"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, java.nio.charset.StandardCharsets.UTF_8));
        // The loop ends when "stop" sets the flag or input runs out; the stop call after it then
        // does nothing if the flag is already set.
        for (String line; !console.stopped && (line = in.readLine()) != null; ) console.run(line);
        console.stop();
    }

    public JavaPlugin plugin() { return plugin; }
    public Server server() { return server; }
    /** The player who joined under this name in this run, online or not; null for a name never seen. */
    public Player player(String name) { return server.known(name); }
    /**
     * Goes straight to the plugin manager, without the echo, the checks or the task run that run
     * adds.
     */
    public void dispatch(Event event) { server.events.callEvent(event); }

    /** One console line: echoed as "> LINE", performed, then the tasks due by now run. */
    public void run(String line) {
        // Only trailing line breaks are cut, so the echo keeps any indentation the line had.
        line = line.replaceAll("[\r\n]+$", "");
        String text = line.stripLeading();
        // Blank lines and lines whose first non-space character is # are neither echoed nor
        // performed.
        if (text.isBlank() || text.startsWith("#")) return;
        server.print("> " + line);
        try {
            // Checked after the echo, so a line sent after stop is still shown, followed by its
            // error.
            if (stopped) throw new Unreadable("the server has stopped");
            // Words split on runs of spaces only, so "alice   chat  hi" gives alice, chat and hi.
            perform(text, text.strip().split(" +"));
        } catch (Unreadable e) {
            server.print("[console] error: " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            server.fail("\"" + text.strip() + "\" failed", e);
        }
        // No due tasks run once stop has disabled the plugin.
        if (!stopped) server.scheduler.runDue();
    }

    /** Disables the plugin, which saves its data; later calls do nothing. */
    public void stop() {
        // Repeated calls return here, so the plugin is disabled at most once.
        if (stopped) return;
        stopped = true;
        server.events.disable(plugin);
    }

    /** w holds the words of the line; text is the line as typed, which chat and tab need. */
    private void perform(String text, String[] w) {
        // The typed text after the first word, with its inner spacing kept: "alice chat  a  b"
        // gives "chat  a  b".
        String rest = text.substring(w[0].length()).stripLeading();
        switch (w[0].toLowerCase(Locale.ROOT)) {
            // words checks the word count before any later word is read, so a short line fails
            // with the usage text instead of an index error.
            case "join" -> join(words(w, "join NAME")[1]);
            case "quit" -> {
                // The quit event fires while the player still counts as online, and only then is
                // the flag cleared.
                HostPlayer player = online(words(w, "quit NAME")[1]);
                server.events.callEvent(new PlayerQuitEvent(player));
                player.online(false);
            }
            // Stored lower-case, and the name need not belong to a player who has joined.
            case "op" -> server.ops.add(words(w, "op NAME")[1].toLowerCase(Locale.ROOT));
            case "kill" -> kill(online(words(w, "kill KILLER VICTIM")[1]), online(w[2]));
            // amount refuses negatives, so "tick 0" is accepted.
            case "tick" -> server.scheduler.advance(amount(words(w, "tick N")[1]));
            case "setblock" -> block(words(w, "setblock X Y Z MATERIAL"), 1).setType(material(w[4]));
            case "count" -> count(words(w, "count X1 Y1 Z1 X2 Y2 Z2"));
            case "biome" -> {
                // Lower-cased first because NamespacedKey.fromString returns null for upper-case
                // letters; a key without a namespace gets minecraft.
                NamespacedKey key = NamespacedKey.fromString(words(w, "biome KEY")[1].toLowerCase(Locale.ROOT));
                if (key == null) throw new Unreadable("not a biome key: " + w[1]);
                server.world.biome = new HostWorld.HostBiome(key);
            }
            case "particles" -> {
                HostPlayer player = known(words(w, "particles NAME")[1]);
                server.print("[" + player.getName() + "] particles: " + player.particles);
            }
            case "stop" -> stop();
            case "console" -> command(server.console, "console", rest, w);
            default -> {
                // A two-word line "NAME inventory" lists a known player's items even while that
                // player is offline. Any other line needs the player online, since online throws
                // first, and it tries a command before an action.
                if (w.length == 2 && w[1].equalsIgnoreCase("inventory")) inventory(known(w[0]));
                else if (!command(online(w[0]), known(w[0]).getName(), rest, w)) act(known(w[0]), rest, w);
            }
        }
    }

    /** "/LABEL ARGS" runs a command, "tab /LABEL ARGS" completes one; false for any other line. */
    private boolean command(CommandSender sender, String name, String rest, String[] w) {
        boolean tab = w.length > 1 && w[1].equalsIgnoreCase("tab");
        // In tab mode rest starts with "tab", which substring(3) cuts off: "alice tab /home ho"
        // gives "/home ho".
        String typed = tab ? rest.substring(3).stripLeading() : rest;
        if (!typed.startsWith("/")) {
            // A player's line without a slash falls through to act, but a console line and a tab
            // line must be commands.
            if (tab || sender == server.console) throw new Unreadable("expected " + name + (tab ? " tab" : "") + " /LABEL ARGS...");
            return false;
        }
        int space = typed.indexOf(' ');
        // The label ends at the first space and is lower-cased, so "/Home x" looks up "home".
        String label = typed.substring(1, space < 0 ? typed.length() : space).toLowerCase(Locale.ROOT);
        PluginCommand command = server.getPluginCommand(label);
        if (command == null) {
            throw new Unreadable("unknown command /" + label);
        } else if (tab) {
            // A trailing space completes an empty last argument.
            List<String> options = command.tabComplete(sender, label, space < 0 ? new String[0] : typed.substring(space + 1).split(" ", -1));
            // No options prints "[NAME] tab:" with nothing after it.
            server.print("[" + name + "] tab:" + (options.isEmpty() ? "" : " " + String.join(", ", options)));
        } else {
            // Plain split drops trailing empty strings, so here a trailing space adds no argument,
            // and a bare label gives an empty array.
            command.execute(sender, label, space < 0 ? new String[0] : typed.substring(space + 1).split(" "));
        }
        return true;
    }

    private void act(HostPlayer player, String rest, String[] w) {
        String name = player.getName();
        // A one-word player line switches on the empty string and ends in the unknown-action
        // error.
        switch (w.length > 1 ? w[1].toLowerCase(Locale.ROOT) : "") {
            // rest begins with the action word; substring(4) removes "chat" and keeps the text's
            // case and inner spaces.
            case "chat" -> chat(player, rest.substring(4).strip());
            case "click" -> click(player, amount(words(w, "NAME click SLOT")[2]), ClickType.LEFT);
            case "shiftclick" -> click(player, amount(words(w, "NAME shiftclick SLOT")[2]), ClickType.SHIFT_LEFT);
            case "close" -> {
                if (player.menu() == null) throw new Unreadable(name + " has no open menu");
                player.closeInventory();
            }
            case "tp" -> player.moveTo(new Location(server.world, decimal(words(w, "NAME tp X Y Z")[2]), decimal(w[3]), decimal(w[4])));
            case "leftclick" -> interact(player, Action.LEFT_CLICK_BLOCK, block(words(w, "NAME leftclick X Y Z"), 2));
            case "rightclick" -> interact(player, Action.RIGHT_CLICK_BLOCK, block(words(w, "NAME rightclick X Y Z"), 2));
            case "break" -> {
                Block block = block(words(w, "NAME break X Y Z"), 2);
                // The block turns to air only when no listener cancelled the break.
                if (new BlockBreakEvent(block, player).callEvent()) block.setType(Material.AIR);
            }
            case "place" -> {
                // As in Paper, the block shows the new material while the event runs.
                Material material = material(words(w, "NAME place MATERIAL X Y Z")[2]);
                Block block = block(w, 3);
                Material before = block.getType();
                block.setType(material);
                // A cancelled place restores the material the block had before.
                if (!new BlockPlaceEvent(block, player).callEvent()) block.setType(before);
            }
            case "give" -> {
                Material material = material(words(w, "NAME give MATERIAL AMOUNT")[2]);
                // integer runs before amount, so "give STONE -1" fails here with "cannot give"
                // rather than "not a count"; air is refused too.
                if (material.isAir() || integer(w[3]) < 1) throw new Unreadable("cannot give " + w[3] + " " + material);
                Map<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack(material, amount(w[3])));
                // Only one stack was passed, so any leftover is at key 0.
                if (!left.isEmpty()) throw new Unreadable(name + "'s inventory is full: " + left.get(0).getAmount() + " not given");
            }
            default -> throw new Unreadable("unknown action: " + rest);
        }
    }

    private void join(String name) {
        // One to sixteen word characters: letters, digits or underscore.
        if (!name.matches("\\w{1,16}")) throw new Unreadable("not a player name: " + name);
        // Players are keyed by lower-cased name, so a rejoin as "alice" after "Alice" reuses the
        // first HostPlayer, which keeps its first spelling.
        HostPlayer player = server.players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new HostPlayer(server, name));
        if (player.isOnline()) throw new Unreadable(player.getName() + " is already online");
        player.online(true);
        // Every join, a rejoin included, moves the player to 0.5, 64, 0.5 before the join event,
        // so listeners see that location.
        player.moveTo(new Location(server.world, 0.5, 64, 0.5));
        server.events.callEvent(new PlayerJoinEvent(player));
    }

    /** The victim's getKiller() is the killer while the event runs. */
    private void kill(HostPlayer killer, HostPlayer victim) {
        victim.killer = killer;
        try {
            server.events.callEvent(new PlayerDeathEvent(victim));
        } finally {
            // Cleared even when a listener throws, so the killer does not carry over to later
            // lines.
            victim.killer = null;
        }
    }

    /** Unless cancelled, every online player sees "<NAME> TEXT". */
    private void chat(HostPlayer player, String text) {
        // "alice chat" with nothing after it reaches here with empty text.
        if (text.isEmpty()) throw new Unreadable("expected " + player.getName() + " chat TEXT");
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        if (!event.callEvent()) return;
        // Built from event.message(), so a listener's change to the message is what players see.
        Component line = Component.text("<" + player.getName() + "> ").append(event.message());
        server.getOnlinePlayers().forEach(viewer -> viewer.sendMessage(line));
    }

    /** Unless cancelled, the clicked item is taken out of its slot. */
    private void click(HostPlayer player, int rawSlot, ClickType type) {
        HostInventory.View view = player.menu();
        if (view == null) throw new Unreadable(player.getName() + " has no open menu");
        // Only top-inventory raw slots, 0 to size minus 1, are accepted; amount has already
        // refused negatives.
        if (rawSlot >= view.top().getSize()) throw new Unreadable("the menu has no slot " + rawSlot);
        if (!new InventoryClickEvent(view, rawSlot, type).callEvent()) return;
        ItemStack item = view.top().getItem(rawSlot);
        // An empty slot ends the click quietly, with nothing printed.
        if (item == null) return;
        view.top().setItem(rawSlot, null);
        server.print("[" + player.getName() + "] took " + item.getType() + " x" + item.getAmount());
    }

    private void interact(HostPlayer player, Action action, Block block) {
        // The item is whatever the player's inventory holds in slot 0, which may be null.
        server.events.callEvent(new PlayerInteractEvent(player, action, player.getInventory().getItem(0), block));
    }

    private void inventory(HostPlayer player) {
        // Empty slots are skipped; an empty inventory prints "[NAME] inventory:" with nothing
        // after it.
        String stacks = Stream.of(player.getInventory().getContents()).filter(item -> item != null).map(item -> item.getType() + " x" + item.getAmount()).collect(Collectors.joining(", "));
        server.print("[" + player.getName() + "] inventory:" + (stacks.isEmpty() ? "" : " " + stacks));
    }

    private void count(String[] w) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = integer(w[i + 1]);
        // A TreeMap, so the materials print in alphabetical order.
        Map<String, Integer> counts = new TreeMap<>();
        // Each axis runs inclusively from the smaller to the larger corner, so "count 0 0 0 1 0 2"
        // checks 2 x 1 x 3 = 6 blocks and might print "count: AIR 4, STONE 2".
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) counts.merge(server.world.typeAt(x, y, z).name(), 1, Integer::sum);
            }
        }
        server.print("count: " + counts.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", ")));
    }

    /** Checks the line has as many words as the usage, whose first word may stand for a name. */
    private static String[] words(String[] w, String usage) {
        // The count must match exactly: "NAME tp X Y Z" needs five words, so extra words are
        // refused too.
        if (w.length != usage.split(" ").length) throw new Unreadable("expected " + usage);
        return w;
    }

    private HostPlayer known(String name) {
        HostPlayer player = server.known(name);
        if (player == null) throw new Unreadable("unknown player " + name);
        return player;
    }

    private HostPlayer online(String name) {
        HostPlayer player = known(name);
        if (!player.isOnline()) throw new Unreadable(player.getName() + " is not online");
        return player;
    }

    private Block block(String[] w, int from) {
        return server.world.getBlockAt(integer(w[from]), integer(w[from + 1]), integer(w[from + 2]));
    }

    private static Material material(String name) {
        // matchMaterial ignores case, so "stone" and "STONE" both give STONE.
        Material material = Material.matchMaterial(name);
        if (material == null) throw new Unreadable("unknown material " + name);
        return material;
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Unreadable("not a whole number: " + text);
        }
    }

    private static int amount(String text) {
        int value = integer(text);
        // Zero is allowed; only negatives are refused.
        if (value < 0) throw new Unreadable("not a count: " + text);
        return value;
    }

    private static double decimal(String text) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Unreadable("not a number: " + text);
        }
    }
}
