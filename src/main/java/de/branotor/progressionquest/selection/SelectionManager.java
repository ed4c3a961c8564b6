/*
 * Remembers, per player UUID, which NPC id that player has selected; a missing, zero or negative
 * stored id is read back as null, meaning no selection.
 */
package de.branotor.progressionquest.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class SelectionManager {

    /**
     * Entries stay until clear is called or are replaced by the next setSelected.
     */
    private final Map<UUID, Integer> selectedNpc = new HashMap<>();

    public Integer getSelected(Player p) {
        Integer id = selectedNpc.get(p.getUniqueId());
        return (id == null || id <= 0) ? null : id;
    }

    public void setSelected(Player p, int npcId) {
        selectedNpc.put(p.getUniqueId(), npcId);
    }

    public void clear(Player p) {
        selectedNpc.remove(p.getUniqueId());
    }
}
