/*
 * Takes the next chat message from a player who has an open edit session, hides it from public
 * chat and writes it into NPC dialogue or quest data, depending on the session's type. The handler
 * first runs off the main thread, where it only cancels the event and schedules itself again on
 * the main thread. There it re-reads the session, parses the text and calls the NPC profile or
 * quest store. Input errors send a hint and return, so the session stays open for another try.
 * Otherwise the session is cleared, and after quest edits the quest editor menu is sent again.
 */
package de.branotor.progressionquest.listener;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.gameplay.LootParser;
import de.branotor.progressionquest.quest.QuestEditor;
import de.branotor.progressionquest.session.ChatSessionManager;
import de.branotor.progressionquest.util.Msg;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ChatInputListener implements Listener {

    private final Main plugin;

    public ChatInputListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAsyncChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        ChatSessionManager sm = plugin.getChatSessions();
        ChatSessionManager.Session session = sm.get(p.getUniqueId());
        // Players without a session chat normally; the event is left untouched.
        if (session == null) return;

        // Chat input belongs to the open edit session
        e.setCancelled(true);
        // The event is cancelled before the thread hop, so the async chat pipeline already sees it
        // as cancelled. The rescheduled call fetches the session again and cancels again, which
        // has no further effect.
        if (!Bukkit.isPrimaryThread()) {
            // Anwenden auf dem Main-Thread
            Bukkit.getScheduler().runTask(plugin, () -> onAsyncChat(e));
            return;
        }

        // The plain-text serializer drops formatting and trim removes outer spaces, so "  12,15 "
        // arrives as "12,15".
        String msg = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
        // A blank message does not clear the session, so the player can simply type again.
        if (msg.isBlank()) {
            Msg.send(p, ChatColor.RED + "Leerer Text.");
            return;
        }

        // Apply
        switch (session.type) {
            case EDIT_DIALOGUE_LINE -> {
                // A false return is reported to the player as an unknown text id; the session is
                // still cleared afterwards.
                boolean ok = plugin.getNpcProfiles().setDialogueLine(session.npcId, session.textId, msg);
                if (ok) {
                    Msg.send(p, ChatColor.GREEN + "Text gespeichert: NPC " + session.npcId + " TextID " + session.textId);
                } else {
                    Msg.send(p, ChatColor.RED + "TextID existiert nicht.");
                }
            }
            case EDIT_QUEST_FIELD -> {
                // Loot text is checked and rewritten to the form LootParser.normalize produces. It
                // then falls through to the generic setField below, so "STONE 16, OAK_LOG 32" and
                // "STONE:16,OAK_LOG:32" end up stored the same way.
                if ("loot".equalsIgnoreCase(session.questField)) {
                    Map<LootParser.LootKey, Integer> parsed = LootParser.parseToMap(msg);
                    if (parsed == null) {
                        Msg.send(p, ChatColor.RED + "Loot-Format ungültig.");
                        Msg.send(p, ChatColor.GRAY + "Beispiele: " + ChatColor.WHITE + "STONE 16, OAK_LOG 32" + ChatColor.GRAY + "  oder  " + ChatColor.WHITE + "STONE:16,OAK_LOG:32");
                        return;
                    }
                    msg = LootParser.normalize(parsed);
                }

                // Abgabe-NPCs als Liste speichern
                if ("visitnpcs".equalsIgnoreCase(session.questField)) {
                    // akzeptiert: 12,15 32 #99  oder "clear" / "-"
                    List<Integer> ids = new ArrayList<>();
                    // Trace for "12,15 32 #99": '#' becomes a space, the split on commas,
                    // semicolons and whitespace gives 12, 15, 32, 99, and the list is sorted.
                    // Zero, negative, repeated and non-numeric tokens are dropped without a
                    // message.
                    String raw = msg.trim();
                    if (raw.equalsIgnoreCase("clear") || raw.equals("-")) {
                        // leer lassen
                    } else {
                        raw = raw.replace('#', ' ');
                        for (String tok : raw.split("[,;\\s]+")) {
                            // A leading separator yields an empty first token: "#5" becomes " 5",
                            // which splits into "" and "5".
                            if (tok == null || tok.isBlank()) continue;
                            try {
                                int id = Integer.parseInt(tok.trim());
                                if (id > 0 && !ids.contains(id)) ids.add(id);
                            } catch (Exception ignored) {}
                        }
                        Collections.sort(ids);
                    }

                    // Input with no valid id, such as "abc", stores an empty list, exactly like
                    // "clear".
                    boolean ok = plugin.getQuestStore().setTurnInRequiresVisitedNpcs(session.questId, ids);
                    if (ok) {
                        Msg.send(p, ChatColor.GREEN + "Quest " + session.questId + " Abgabe-NPCs gespeichert (" + ids.size() + " NPCs).");
                    } else {
                        Msg.send(p, ChatColor.RED + "Fehler.");
                    }
                    // Leaves the switch so the generic setField call is skipped for this field.
                    break;
                }

                // Every other field name goes to setField unchanged; false is reported as an
                // unknown field.
                boolean ok = plugin.getQuestStore().setField(session.questId, session.questField, msg);
                if (ok) {
                    Msg.send(p, ChatColor.GREEN + "Quest " + session.questId + " Feld '" + session.questField + "' gespeichert.");
                } else {
                    Msg.send(p, ChatColor.RED + "Unbekanntes Feld.");
                }
            }
            case EDIT_QUEST_XP -> {
                try {
                    // parseInt rejects text and numbers outside the int range. Any int, including
                    // a negative one, is passed to setXp.
                    int xp = Integer.parseInt(msg);
                    plugin.getQuestStore().setXp(session.questId, xp);
                    Msg.send(p, ChatColor.GREEN + "Quest " + session.questId + " XP gespeichert: " + xp);
                } catch (Exception ex) {
                    Msg.send(p, ChatColor.RED + "Bitte nur Zahl eingeben.");
                    // Returning here skips sm.clear, so the player can retype the number.
                    return;
                }
            }
            case EDIT_QUEST_COINS -> {
                try {
                    int coins = Integer.parseInt(msg);
                    plugin.getQuestStore().setCoins(session.questId, coins);
                    Msg.send(p, ChatColor.GREEN + "Quest " + session.questId + " Münzen gespeichert: " + coins);
                } catch (Exception ex) {
                    Msg.send(p, ChatColor.RED + "Bitte nur Zahl eingeben.");
                    return;
                }
            }
            case EDIT_QUEST_ITEM -> {
                // Format: MATERIAL [AMOUNT] [cmd=N]    oder: HAND [AMOUNT]
                String[] parts = msg.split("\\s+");
                if (parts.length == 0) {
                    Msg.send(p, ChatColor.RED + "Format: MATERIAL [AMOUNT] [cmd=12345] oder HAND [AMOUNT]");
                    return;
                }

                int questId = session.questId;

                // HAND copies the material and custom model data of the main-hand item. The amount
                // defaults to the held stack size.
                if (parts[0].equalsIgnoreCase("HAND")) {
                    ItemStack hand = p.getInventory().getItemInMainHand();
                    if (hand == null || hand.getType().isAir()) {
                        Msg.send(p, ChatColor.RED + "Du hast nichts in der Hand.");
                        return;
                    }
                    int amt = hand.getAmount();
                    if (parts.length >= 2) {
                        // An unparsable amount silently keeps the stack size.
                        try { amt = Integer.parseInt(parts[1]); } catch (Exception ignored) {}
                    }
                    // The amount is clamped to 1..64, so "HAND 100" gives 64 and "HAND 0" gives 1.
                    amt = Math.max(1, Math.min(64, amt));
                    Integer cmd = getCmd(hand);

                    boolean ok = plugin.getQuestStore().addItemReward(questId, hand.getType(), amt, cmd);
                    Msg.send(p, ok
                            ? (ChatColor.GREEN + "Item Reward hinzugefügt: " + hand.getType() + (cmd != null ? (ChatColor.GRAY + " cmd=" + cmd) : "") + ChatColor.GREEN + " x" + amt)
                            : (ChatColor.RED + "Fehler."));
                    break;
                }

                // matchMaterial resolves names case-insensitively, so "oak_log" works. Air is
                // refused as a reward.
                Material mat = Material.matchMaterial(parts[0]);
                if (mat == null || mat.isAir()) {
                    Msg.send(p, ChatColor.RED + "Material ungültig.");
                    return;
                }

                Integer cmd = null;
                Integer amt = null;
                // Tokens after the material can come in any order. cmd=N sets custom model data,
                // and the last cmd= wins. The first numeric token sets the amount, and later
                // numbers and other text are ignored. "STONE cmd=7 32 5" gives cmd 7 and amount
                // 32.
                for (int i = 1; i < parts.length; i++) {
                    String t = parts[i];
                    if (t == null || t.isBlank()) continue;
                    if (t.regionMatches(true, 0, "cmd=", 0, 4)) {
                        String n = t.substring(4).trim();
                        try { cmd = Integer.parseInt(n); } catch (Exception ex) {
                            Msg.send(p, ChatColor.RED + "cmd muss eine Zahl sein."); return;
                        }
                        // A negative cmd aborts without clearing the session.
                        if (cmd < 0) { Msg.send(p, ChatColor.RED + "cmd muss >= 0 sein."); return; }
                    } else if (amt == null) {
                        try { amt = Integer.parseInt(t); } catch (Exception ignored) {}
                    }
                }

                // No amount token means 1; the result is clamped to 1..64 like the HAND branch.
                int amount = Math.max(1, Math.min(64, (amt == null) ? 1 : amt));

                boolean ok = plugin.getQuestStore().addItemReward(questId, mat, amount, cmd);
                Msg.send(p, ok
                        ? (ChatColor.GREEN + "Item Reward hinzugefügt: " + mat + (cmd != null ? (ChatColor.GRAY + " cmd=" + cmd) : "") + ChatColor.GREEN + " x" + amount)
                        : (ChatColor.RED + "Fehler."));
            }
        }

        // Reached after every case that did not return early, even when the store reported
        // failure.
        sm.clear(p.getUniqueId());

        // Menü zurückholen (auf dem Main-Thread)
        if (session.type != ChatSessionManager.SessionType.EDIT_DIALOGUE_LINE) {
            // Dialogue sessions have no quest to show, so only quest edits reopen the menu.
            // runTask posts it to the next tick, so it arrives after the confirmation message.
            int qid = session.questId;
            Bukkit.getScheduler().runTask(plugin, () -> QuestEditor.sendMenu(plugin, p, qid));
        }
    }

    /**
     * Returns the item's custom model data, or null when it has no meta or no such value. Null is
     * passed on as "no model data".
     */
    private static Integer getCmd(ItemStack it) {
        if (it == null) return null;
        if (!it.hasItemMeta()) return null;
        ItemMeta meta = it.getItemMeta();
        if (meta == null) return null;
        return meta.hasCustomModelData() ? meta.getCustomModelData() : null;
    }
}
