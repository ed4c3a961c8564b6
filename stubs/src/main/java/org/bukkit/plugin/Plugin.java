// Stand-in for Paper's org.bukkit.plugin.Plugin: the members ProgressionQuest calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();
}
