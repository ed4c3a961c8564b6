// Stand-in for Paper's org.bukkit.entity.Entity: the members ProgressionQuest calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {

    Location getLocation();

    World getWorld();

    PersistentDataContainer getPersistentDataContainer();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);
}
