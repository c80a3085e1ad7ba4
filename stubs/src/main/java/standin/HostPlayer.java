// Stand-in Minecraft server for running Nortenia without Paper: a player, known by name for the whole run,
// whose messages, menus, teleports and particles go to the console output.
package standin;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

final class HostPlayer implements Player {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    private final HostServer server;
    private final String name;
    private final UUID id;
    private final HostInventory.Players inventory = new HostInventory.Players(this);
    /** The 2x2 crafting grid, which Paper's view shows above the inventory when no menu is open. */
    private final HostInventory crafting = new HostInventory(this, 5, Component.text("Crafting"));
    private Location location = new Location(null, 0.5, 64, 0.5);
    private boolean online;
    private HostInventory.View menu;
    Player killer;
    long particles;

    HostPlayer(HostServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = uuid(name);
    }

    /** The offline-mode UUID Paper gives a name. */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void online(boolean online) {
        this.online = online;
        menu = null;
    }

    /** Moves without a teleport message, as walking does. */
    void moveTo(Location to) {
        location = to.clone();
        server.world.load(location.getBlockX(), location.getBlockZ());
    }

    HostInventory.View menu() {
        return menu;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPermission(String permission) { return server.permits(permission, server.ops.contains(name.toLowerCase(Locale.ROOT))); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Player getKiller() { return killer; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return menu != null ? menu : new HostInventory.View(this, crafting); }
    @Override public void closeInventory() { menu = null; }
    @Override public void sendMessage(Component message) { sendMessage(HostServer.plain(message)); }

    /** Messages reach online players only, as "[NAME] TEXT". */
    @Override
    public void sendMessage(String message) {
        if (online) server.print("[" + name + "] " + message);
    }

    @Override
    public boolean teleport(Location to) {
        if (to.getWorld() == null) throw new IllegalArgumentException("The location has no world");
        moveTo(to);
        server.print("[" + name + "] at " + NUMBER.format(to.getX()) + ' ' + NUMBER.format(to.getY()) + ' ' + NUMBER.format(to.getZ()));
        return true;
    }

    /** Prints the title, then each slot whose item has a non-blank name: "  SLOT: NAME | LORE 1 | ...". */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!online) return null;
        HostInventory top = (HostInventory) inventory;
        menu = new HostInventory.View(this, top);
        server.print("[" + name + "] menu: " + HostServer.plain(top.title));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null || !item.hasItemMeta() ? null : item.getItemMeta();
            String label = meta == null ? "" : HostServer.plain(meta.displayName());
            if (label.isBlank()) continue;
            StringBuilder line = new StringBuilder("  ").append(slot).append(": ").append(label);
            List<Component> lore = meta.lore();
            if (lore != null) lore.forEach(row -> line.append(" | ").append(HostServer.plain(row)));
            server.print(line.toString());
        }
        return menu;
    }

    /** Counted for "particles NAME"; as in Paper, the data must fit the particle. */
    @Override
    public <T> void spawnParticle(Particle particle, Location where, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        Class<?> type = particle.getDataType();
        if (type == Void.class ? data != null : !type.isInstance(data)) throw new IllegalArgumentException(particle + " needs data of type " + type.getSimpleName());
        if (online) particles += count;
    }
}
