// Stand-in for Paper's org.bukkit.plugin.ServicesManager: services one plugin offers the others; the host implements it.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    <T> T load(Class<T> service);
}
