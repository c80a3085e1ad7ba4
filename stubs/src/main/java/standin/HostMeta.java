// Stand-in Minecraft server for running Nortenia without Paper: item meta (name, lore, persistent data,
// skull owner) that ItemStack hands out and compares.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

class HostMeta implements ItemMeta {
    private Component name;
    private List<Component> lore;
    private Data data = new Data();

    @Override public Component displayName() { return name; }
    @Override public void displayName(Component displayName) { this.name = displayName; }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    /** An empty list clears the lore. */
    @Override public void lore(List<? extends Component> lines) { this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public HostMeta clone() {
        try {
            HostMeta copy = (HostMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = new Data();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o instanceof HostMeta m
            && Objects.equals(m.name, name) && Objects.equals(m.lore, lore) && m.data.values.equals(data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, lore, data.values);
    }

    static final class Skull extends HostMeta implements SkullMeta {
        private OfflinePlayer owner;

        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public Skull clone() { return (Skull) super.clone(); }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        /** Owners are compared by UUID. */
        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(ownerId(), ((Skull) o).ownerId());
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(ownerId());
        }

        private Object ownerId() {
            return owner == null ? null : owner.getUniqueId();
        }
    }

    /** Values are kept as given and checked against the type's class when read. */
    static final class Data implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // This stub keeps the complex value as given and never converts it to the primitive
            // type, unlike Paper. Reading the value back with another type that shares its
            // primitive type, such as BYTE after BOOLEAN, throws here but works in Paper.
            values.put(key, type.getComplexType().cast(Objects.requireNonNull(value)));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            if (value != null && !type.getComplexType().isInstance(value)) throw new IllegalArgumentException(key + " does not hold a " + type.getComplexType().getSimpleName());
            return type.getComplexType().cast(value);
        }
    }
}
