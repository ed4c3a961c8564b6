// Stand-in for Paper's org.bukkit.inventory.Inventory: slots holding the live item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    /**
     * Same limit for every type, so a sword stacks to 64 here, unlike Bukkit's per-material limit.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < items.length ? items[i] : null;
        }
    }

    /** Fills matching stacks (same type, no meta) first, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> rest = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int s = 0; s < slots.length && left > 0; s++) {
                ItemStack have = slots[s];
                if (have == null) {
                    slots[s] = items[i].clone();
                    slots[s].setAmount(Math.min(left, MAX_STACK));
                    left -= slots[s].getAmount();
                } else if (have.getType() == items[i].getType() && !have.hasItemMeta() && !items[i].hasItemMeta()) {
                    int add = Math.min(left, MAX_STACK - have.getAmount());
                    have.setAmount(have.getAmount() + add);
                    left -= add;
                }
            }
            if (left > 0) {
                ItemStack r = items[i].clone();
                r.setAmount(left);
                rest.put(i, r);
            }
        }
        return rest;
    }
}
