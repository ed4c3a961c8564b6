// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: a task for the main thread; the host implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /**
     * Returns nothing here; Bukkit's runTask returns a BukkitTask.
     */
    void runTask(Plugin plugin, Runnable task);
}
