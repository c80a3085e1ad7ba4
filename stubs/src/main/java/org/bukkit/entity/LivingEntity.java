// Stand-in for Paper API 1.21 (LivingEntity): only the members Nortenia calls.
package org.bukkit.entity;

import org.jetbrains.annotations.Nullable;

public interface LivingEntity extends Entity {
    @Nullable Player getKiller();
}
