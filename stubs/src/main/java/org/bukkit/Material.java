// Stand-in for Paper's org.bukkit.Material: a subset of the item types, with the members ProgressionQuest calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    /**
     * Only these types exist, so matchMaterial gives null for other names Bukkit knows.
     */
    AIR, CAVE_AIR, VOID_AIR,
    STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, STICK, TORCH, CHEST, SPAWNER,
    COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, APPLE, BREAD, WHEAT, CARROT, POTATO,
    PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK, IRON_SWORD, IRON_PICKAXE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
