// Stand-in for Paper API 1.21 (BukkitTask): only the members Nortenia calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
