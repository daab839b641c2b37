// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) { return schedule(Bukkit.getScheduler().runTask(plugin, (Runnable) this)); }
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { return schedule(Bukkit.getScheduler().runTaskLater(plugin, (Runnable) this, delay)); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return schedule(Bukkit.getScheduler().runTaskTimer(plugin, (Runnable) this, delay, period)); }

    /**
     * The scheduler has already queued the task when this throws; Bukkit checks before scheduling.
     */
    private BukkitTask schedule(BukkitTask scheduled) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = scheduled;
        return task;
    }

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public synchronized boolean isCancelled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task.isCancelled();
    }
}
