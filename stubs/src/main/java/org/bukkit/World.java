// Stand-in for Paper's org.bukkit.World: the member ProgressionQuest calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

    void dropItemNaturally(Location location, ItemStack item);
}
