/*
 * Faction role with a key, display name, color string, military flag and a set of RolePermission
 * values checked by has().
 */
package org.nortenia.model;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FactionRole {
    private final String key;
    private String displayName;
    private String hexColor;
    private boolean military;
    private final EnumSet<RolePermission> permissions;

    public FactionRole(String key, String displayName, String hexColor, boolean military, Set<RolePermission> permissions) {
        this.key = key;
        this.displayName = displayName;
        this.hexColor = hexColor;
        this.military = military;
        // EnumSet.copyOf throws on an empty collection that isn't an EnumSet, so empty input gets
        // noneOf instead. Either way the role holds its own set, not the caller's.
        this.permissions = permissions.isEmpty() ? EnumSet.noneOf(RolePermission.class) : EnumSet.copyOf(permissions);
    }

    public String key() { return key; }
    public String displayName() { return displayName; }
    public void displayName(String displayName) { this.displayName = displayName; }
    public String hexColor() { return hexColor; }
    public void hexColor(String hexColor) { this.hexColor = hexColor; }
    public boolean military() { return military; }
    public void military(boolean military) { this.military = military; }
    public boolean has(RolePermission permission) { return permissions.contains(permission); }
    /**
     * Returns the live set for editing. permissions() wraps this same set read-only, so changes
     * made here show through it.
     */
    public EnumSet<RolePermission> mutablePermissions() { return permissions; }
    public Set<RolePermission> permissions() { return Collections.unmodifiableSet(permissions); }
}
