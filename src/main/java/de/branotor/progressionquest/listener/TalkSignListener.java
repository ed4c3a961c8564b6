/*
 * Handles a player talking to an NPC: it records the NPC as the player's talk context, prints each
 * stored dialogue line in white, then shows the NPC's quest buttons.
 */
package de.branotor.progressionquest.listener;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.util.Msg;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Gespraech mit einem NPC: Kontext setzen, Dialogzeilen zeigen, dann die Quest-Buttons.
 */
public final class TalkSignListener implements Listener {

    private final Main plugin;

    public TalkSignListener(Main plugin) {
        this.plugin = plugin;
    }

    public void talk(Player p, int npcId) {
        // Set before anything is shown; /pv quest turnin without an id reads this context to find
        // the NPC.
        plugin.getTalkContextManager().set(p.getUniqueId(), npcId);

        for (String line : plugin.getNpcProfiles().listDialogueLines(npcId).values()) {
            Msg.send(p, ChatColor.WHITE + line);
        }

        plugin.getQuestService().sendQuestButtons(p, npcId);
    }
}
