/*
 * Catches right-clicks on entities the NPC bridge maps to an NPC id and replaces vanilla
 * interaction. It records a quest visit, then either selects the NPC for an admin or starts
 * dialogue. The handler runs at HIGHEST priority and also receives events that are already
 * cancelled, so it acts even if another listener cancelled the click.
 */
package de.branotor.progressionquest.listener;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.util.Msg;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class NpcInteractListener implements Listener {

    private final Main plugin;

    public NpcInteractListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEntityEvent e) {
        if (e.getRightClicked() == null) return;
        // The event fires once per hand; ignoring the off-hand call keeps one click from being
        // handled twice.
        if (e.getHand() != null && e.getHand() != EquipmentSlot.HAND) return;

        // Entities without an NPC id are ignored and keep their normal behaviour.
        plugin.getNpcBridge().getNpcIdFromEntity(e.getRightClicked()).ifPresent(npcId -> {
            Player p = e.getPlayer();

            // 1) Always cancel the interaction
            e.setCancelled(true);

            // 2) Quest "visit NPCs" tracking
            try { plugin.getQuestService().handleNpcVisit(p, npcId); } catch (Exception ignored) {}

            // 3) Admin shortcut: sneaking + right click selects NPC (no "talk")
            boolean isAdmin = p.hasPermission("progressionquest.admin") || p.isOp();
            boolean sneaking = p.isSneaking();
            // The visit is recorded before this check, so an admin's sneak-click also counts as a
            // visit. A failure in visit tracking is swallowed and does not block talking or
            // selection.
            if (isAdmin && sneaking) {
                plugin.getSelectionManager().setSelected(p, npcId);
                Msg.send(p, ChatColor.GREEN + "NPC ausgewaehlt: " + ChatColor.YELLOW + npcId);
                return;
            }

            // 4) Normal: talk to the NPC
            plugin.getTalkSignListener().talk(p, npcId);
        });
    }

}
