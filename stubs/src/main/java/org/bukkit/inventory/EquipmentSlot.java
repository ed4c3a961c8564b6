// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot: the main hand.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
