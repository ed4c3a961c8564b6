// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: the first slot is the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36);
    }

    public ItemStack getItemInMainHand() {
        ItemStack hand = getContents()[0];
        return hand != null ? hand : new ItemStack(Material.AIR);
    }
}
