// Stand-in for Paper API 1.21 (PersistentDataType): only the members Nortenia calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    Class<C> getComplexType();

    /**
     * Unlike Bukkit, it has no toPrimitive or fromPrimitive conversion.
     */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override public Class<P> getComplexType() { return type; }
    }
}
