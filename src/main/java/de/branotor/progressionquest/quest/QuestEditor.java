/*
 * Shows a quest's current values in chat as clickable lines. Each line runs "/pv quest editset
 * <id> <field>" when clicked, which starts the matching edit. Values are read from the quest's
 * YAML, falling back to getOrCreatePublic when get finds nothing. The chat input listener calls
 * this again after each quest edit, so the player returns to the menu.
 */
package de.branotor.progressionquest.quest;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.util.Msg;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class QuestEditor {

    private QuestEditor() {}

    public static void sendMenu(Main plugin, Player p, int questId) {
        // orElse evaluates its argument before the Optional is checked, so getOrCreatePublic is
        // called on every menu build, even for existing quests.
        YamlConfiguration q = plugin.getQuestStore().get(questId).orElse(plugin.getQuestStore().getOrCreatePublic(questId));

        String name = q.getString("name", "Quest");
        String task = q.getString("task", "");
        String loot = q.getString("loot", "");

        List<Integer> visitNpcs = q.getIntegerList("turnin_requires_visited_npcs");
        int xp = q.getInt("rewards.xp", 0);
        int coins = q.getInt("rewards.coins", 0);
        // A missing rewards.items list shows as 0; otherwise the count is the list size, not the
        // total item amount.
        int itemCount = q.getList("rewards.items") == null ? 0 : q.getList("rewards.items").size();

        Msg.send(p, ChatColor.YELLOW + "Quest Editor: " + ChatColor.GOLD + "#" + questId + ChatColor.YELLOW + " '" + name + "'");

        p.sendMessage(line(ChatColor.GRAY + "Quest Aufgabe: " + ChatColor.WHITE + (task.isBlank() ? "-" : task),
                "/pv quest editset " + questId + " task"));
        p.sendMessage(line(ChatColor.GRAY + "Quest Loot: " + ChatColor.WHITE + (loot.isBlank() ? "-" : loot),
                "/pv quest editset " + questId + " loot"));

        // Abgabe-NPCs als setbar anzeigen
        String visitDisplay;
        if (visitNpcs == null || visitNpcs.isEmpty()) {
            visitDisplay = "-";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Trace: [3, 0, 7] skips the 0 and builds "3, #7"; the leading '#' added below gives
            // "#3, #7".
            for (Integer id : visitNpcs) {
                if (id == null || id <= 0) continue;
                if (!first) sb.append(", #");
                sb.append(id);
                first = false;
            }
            // If every id was skipped, first is still true and "-" is shown, the same as for an
            // empty list.
            visitDisplay = first ? "-" : ("#" + sb);
        }

        p.sendMessage(line(ChatColor.GRAY + "Abgabe: NPCs besuchen: " + ChatColor.WHITE + visitDisplay,
                "/pv quest editset " + questId + " visitnpcs"));

        p.sendMessage(line(ChatColor.GRAY + "Belohnung XP: " + ChatColor.WHITE + xp,
                "/pv quest editset " + questId + " xp"));
        p.sendMessage(line(ChatColor.GRAY + "Belohnung Items: " + ChatColor.WHITE + itemCount + " (hinzufügen)",
                "/pv quest editset " + questId + " item"));
        p.sendMessage(line(ChatColor.GRAY + "Belohnung Münzen: " + ChatColor.WHITE + coins,
                "/pv quest editset " + questId + " coins"));
    }

    /**
     * The text becomes a component whose click sends cmd as if the player had typed it.
     */
    private static Component line(String text, String cmd) {
        return Component.text(text).clickEvent(ClickEvent.runCommand(cmd));
    }
}
