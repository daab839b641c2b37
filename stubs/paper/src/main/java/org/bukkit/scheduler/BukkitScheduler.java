// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

import standin.paper.StandIn;

/** Runs tasks on server ticks: a delay of 0 means the next tick; a period of 0 means once. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;

    private final class Task implements BukkitTask {
        final int id = nextId++;
        final Plugin owner;
        final Consumer<BukkitTask> body;
        final long period;
        long due;
        boolean cancelled;

        Task(Plugin owner, Consumer<BukkitTask> body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.due = StandIn.get().currentTick() + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    private BukkitTask add(Plugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    /**
     * No asynchronous variants exist here, unlike Bukkit.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, t -> task.run(), 0, 0); }
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) { add(plugin, task::accept, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, t -> task.run(), delay, 0); }
    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) { add(plugin, task::accept, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, t -> task.run(), delay, Math.max(1, period)); }
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) { add(plugin, task::accept, delay, Math.max(1, period)); }
    public void cancelTasks(Plugin plugin) { for (Task t : tasks) if (t.owner == plugin) t.cancelled = true; }

    /** Host side: runs every task due at this tick, in the order they were scheduled. */
    public void tick(long now) {
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.due > now) continue;
            try {
                // Exceptions go to standard error here, not to the owning plug-in's logger as in
                // Bukkit.
                t.body.accept(t);
            } catch (RuntimeException e) {
                System.err.println("Task #" + t.id + " for " + t.owner.getName() + " generated an exception");
                e.printStackTrace();
            }
            if (t.period > 0) t.due = now + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
