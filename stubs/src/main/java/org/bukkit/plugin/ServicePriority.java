// Stand-in for Paper's org.bukkit.plugin.ServicePriority: the priority ProgressionQuest registers with.
package org.bukkit.plugin;

public enum ServicePriority {
    /**
     * Only Normal; Bukkit also has Lowest, Low, High and Highest.
     */
    Normal
}
