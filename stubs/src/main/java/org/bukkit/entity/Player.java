// Stand-in for Paper's org.bukkit.entity.Player: the members ProgressionQuest calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender {

    UUID getUniqueId();

    boolean isSneaking();

    PlayerInventory getInventory();

    Inventory getEnderChest();

    void giveExp(int amount);

    void updateInventory();
}
