// Stand-in Minecraft server for running Nortenia without Paper: a tick scheduler whose clock the console moves.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private final HostServer server;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
    private long tick;
    private int nextId = 1;

    Scheduler(HostServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin owner;
        private final Runnable body;
        /** Ticks between runs; 0 for a task that runs once. */
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Plugin owner, Runnable body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.due = tick + Math.max(0, delay);
            this.period = period;
            queue.add(this);
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            queue.remove(this);
        }
    }

    /** Due at the current tick, so it runs as soon as the console line in progress is done. */
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return new Task(plugin, task, 0, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return new Task(plugin, task, delay, Math.max(1, period)); }

    void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(queue)) if (task.owner == plugin) task.cancel();
    }

    /** Runs every task due by now, including those the tasks themselves schedule for now. */
    void runDue() {
        Task task;
        while ((task = queue.peek()) != null && task.due <= tick) {
            queue.poll();
            try {
                task.body.run();
            } catch (RuntimeException | LinkageError e) {
                server.fail("task " + task.id + " threw", e);
            }
            if (task.period > 0 && !task.cancelled) {
                task.due += task.period;
                queue.add(task);
            }
        }
    }

    void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            runDue();
        }
    }
}
