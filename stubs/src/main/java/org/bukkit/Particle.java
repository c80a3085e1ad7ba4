// Stand-in for Paper API 1.21 (Particle): only the constants and members Nortenia calls.
package org.bukkit;

public enum Particle {
    DUST(DustOptions.class), FLAME(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() { return dataType; }

    /** The stand-in host only counts particles, so colour and size are not kept. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
