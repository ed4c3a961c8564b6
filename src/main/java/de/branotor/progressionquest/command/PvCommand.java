/*
 * Runs the /pv command and its tab completion for NPCs, NPC dialogue lines and quests. onCommand
 * routes on the first argument. quest goes to handleQuest, which checks permissions for each
 * sub-command itself. list and reload run for any admin sender. Every other admin sub-command
 * needs a Player and goes through handleNpc, which needs a selected NPC for everything except
 * create and passes chat on to handleChat. Quest admin sub-commands first check that the quest
 * exists, then go to handleQuestAdmin. Commands that edit free text (dialogue lines, quest fields)
 * change nothing here: they store a chat session and prompt the player to type the value in chat.
 */
package de.branotor.progressionquest.command;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.quest.QuestEditor;
import de.branotor.progressionquest.session.ChatSessionManager;
import de.branotor.progressionquest.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * /pv: NPCs, Dialoge und Quests.
 */
public final class PvCommand implements CommandExecutor, TabCompleter {

    /**
     * Admin-only sub-commands, also offered as the first word when completing for admins; "quest"
     * sits here only for completion, because onCommand sends quest to handleQuest before this list
     * is checked.
     */
    private static final List<String> ADMIN_SUBS = List.of("create", "remove", "list", "look", "anim", "tphere", "rename", "reload", "chat", "quest");
    private static final List<String> CHAT_SUBS = List.of("add", "list", "edit", "remove");
    /**
     * Quest sub-commands allowed without the admin permission; like every quest sub-command except
     * list, they still need a Player sender.
     */
    private static final List<String> QUEST_SUBS = List.of("accept", "turnin", "status", "npc");
    /**
     * Of these, list is the only one that works from the console; create takes a name and uses the
     * selected NPC, and every other one needs a quest id as the third argument.
     */
    private static final List<String> QUEST_ADMIN_SUBS = List.of("create", "edit", "editset", "activate", "deactivate", "type", "requires", "delete", "list");
    /**
     * Field names accepted by editset; also used for its usage message and for completing the
     * fourth argument.
     */
    private static final List<String> QUEST_FIELDS = List.of("task", "loot", "visitnpcs", "xp", "item", "coins");

    private final Main plugin;

    public PvCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lower-cased with Locale.ROOT so matching does not depend on the server locale, for
        // example the Turkish dotless i.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // quest is routed before the admin check because some of its sub-commands are open to all
        // players.
        if (sub.equals("quest")) {
            handleQuest(sender, args);
            return true;
        }
        if (!ADMIN_SUBS.contains(sub)) {
            sendUsage(sender);
            return true;
        }
        if (!isAdmin(sender)) {
            Msg.send(sender, ChatColor.RED + "Dafuer fehlt dir die Berechtigung.");
            return true;
        }

        // list and reload also work from the console; the other admin sub-commands act on the
        // sender's NPC selection and so need a Player.
        switch (sub) {
            case "list" -> listNpcs(sender);
            case "reload" -> reload(sender);
            default -> {
                if (!(sender instanceof Player p)) {
                    Msg.send(sender, ChatColor.RED + "Nur fuer Spieler.");
                    return true;
                }
                handleNpc(p, sub, args);
            }
        }
        return true;
    }

    private void sendUsage(CommandSender s) {
        Msg.send(s, ChatColor.YELLOW + "ProgressionQuest:");
        Msg.send(s, ChatColor.GRAY + "/pv quest accept <questId> | turnin [questId] | status | npc <npcId>");
        // Non-admins see only the player quest line.
        if (!isAdmin(s)) return;
        Msg.send(s, ChatColor.GRAY + "/pv create <name> | remove | list | look <on|off> | anim <on|off> | tphere | rename <name> | reload");
        Msg.send(s, ChatColor.GRAY + "/pv chat add <text> | list | edit <textId> | remove <textId>");
        Msg.send(s, ChatColor.GRAY + "/pv quest create <name> | edit <id> | editset <id> <feld> | activate <id> | deactivate <id>");
        Msg.send(s, ChatColor.GRAY + "/pv quest type <id> <main|side> | requires <id> <ids...|clear> | delete <id> | list");
    }

    private static boolean isAdmin(CommandSender s) {
        // Either the permission node or operator status grants admin rights.
        return s.hasPermission("progressionquest.admin") || s.isOp();
    }

    /**
     * Returns null instead of throwing for anything that is not a plain integer after trimming and
     * removing every "#", so "#12" and "1#2" both give 12; callers treat null as a usage error.
     */
    private static Integer parseInt(String s) {
        try {
            return Integer.parseInt(s.trim().replace("#", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Joins the arguments from index from onward with single spaces; Math.min keeps copyOfRange
     * valid when from is past the end, which then gives "". Example: ["create","Old","Bob"] from 1
     * gives "Old Bob".
     */
    private static String join(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, Math.min(from, args.length), args.length)).trim();
    }

    /**
     * Returns the NPC this player has selected; when there is none, it already tells the player
     * how to select one, so callers simply stop on null.
     */
    private Integer selectedNpc(Player p) {
        Integer npcId = plugin.getSelectionManager().getSelected(p);
        if (npcId == null) {
            Msg.send(p, ChatColor.RED + "Kein NPC ausgewaehlt. " + ChatColor.GRAY + "(Schleichen + Rechtsklick oder /pv create <name>)");
        }
        return npcId;
    }

    // ------------------ NPCs ------------------

    private void listNpcs(CommandSender s) {
        // Each entry is read as "id|name". The limit of 2 keeps any further "|" inside the name
        // ("3|Bob|x" prints "#3 Bob|x"), and an entry without "|" prints only the id.
        List<String> npcs = plugin.getNpcBridge().listNpcsSimple();
        if (npcs.isEmpty()) {
            Msg.send(s, ChatColor.GRAY + "Keine NPCs.");
            return;
        }
        Msg.send(s, ChatColor.YELLOW + "NPCs:");
        for (String entry : npcs) {
            String[] parts = entry.split("\\|", 2);
            Msg.send(s, ChatColor.GRAY + "- " + ChatColor.YELLOW + "#" + parts[0] + ChatColor.WHITE + " " + (parts.length > 1 ? parts[1] : ""));
        }
    }

    /**
     * Reloads the config, NPC profiles and quests, then clears the player quest cache; only the
     * NPC bridge reports success, and its result only adds a warning to the reply.
     */
    private void reload(CommandSender s) {
        plugin.getConfigManager().reload();
        plugin.getNpcProfiles().loadAll();
        plugin.getQuestStore().loadAll();
        plugin.getPlayerQuestStore().clearCache();
        boolean npcs = plugin.getNpcBridge().reloadNpcs();
        Msg.send(s, ChatColor.GREEN + "Konfiguration, NPC-Profile und Quests neu geladen." + (npcs ? "" : ChatColor.RED + " NPCs nicht neu geladen."));
    }

    private void handleNpc(Player p, String sub, String[] args) {
        // create is the only NPC sub-command that works without a selection, and it makes the new
        // NPC the creator's selection.
        if (sub.equals("create")) {
            String name = join(args, 1);
            if (name.isEmpty()) {
                Msg.send(p, ChatColor.RED + "Nutzung: /pv create <name>");
                return;
            }
            // An empty Optional means the bridge could not create the NPC; no profile or selection
            // is touched then.
            Optional<Integer> created = plugin.getNpcBridge().createNpc(p, name);
            if (created.isEmpty()) {
                Msg.send(p, ChatColor.RED + "NPC konnte nicht erstellt werden (ProgressionNPC verfuegbar?).");
                return;
            }
            int npcId = created.get();
            plugin.getNpcProfiles().getOrCreate(npcId);
            plugin.getSelectionManager().setSelected(p, npcId);
            Msg.send(p, ChatColor.GREEN + "NPC erstellt: " + ChatColor.YELLOW + "#" + npcId + ChatColor.WHITE + " " + name + ChatColor.GRAY + " (ausgewaehlt)");
            return;
        }

        Integer npcId = selectedNpc(p);
        if (npcId == null) return;

        switch (sub) {
            case "remove" -> {
                // The profile is deleted and the selection cleared only after the bridge removed
                // the NPC; if removal fails, both stay.
                if (!plugin.getNpcBridge().removeNpc(npcId)) {
                    Msg.send(p, ChatColor.RED + "NPC konnte nicht entfernt werden.");
                    return;
                }
                plugin.getNpcProfiles().deleteProfile(npcId);
                plugin.getSelectionManager().clear(p);
                Msg.send(p, ChatColor.GREEN + "NPC entfernt: " + ChatColor.YELLOW + "#" + npcId);
            }
            case "look", "anim" -> {
                // Only on and off, in any letter case, are accepted; a missing or other value
                // gives the usage message.
                String mode = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
                if (!mode.equals("on") && !mode.equals("off")) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv " + sub + " <on|off>");
                    return;
                }
                boolean on = mode.equals("on");
                // look and anim share the parsing and differ only in the bridge call and the label
                // in the reply.
                boolean ok = sub.equals("look")
                        ? plugin.getNpcBridge().setLook(npcId, on)
                        : plugin.getNpcBridge().setAnimations(npcId, on);
                String what = sub.equals("look") ? "Blick zum Spieler" : "Animationen";
                Msg.send(p, ok
                        ? ChatColor.GREEN + what + " fuer NPC #" + npcId + ": " + (on ? "an" : "aus")
                        : ChatColor.RED + "Fehler.");
            }
            case "tphere" -> Msg.send(p, plugin.getNpcBridge().tpHere(npcId, p)
                    ? ChatColor.GREEN + "NPC #" + npcId + " zu dir teleportiert."
                    : ChatColor.RED + "Fehler.");
            case "rename" -> {
                String name = join(args, 1);
                if (name.isEmpty()) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv rename <name>");
                    return;
                }
                Msg.send(p, plugin.getNpcBridge().renameNpc(npcId, name)
                        ? ChatColor.GREEN + "NPC #" + npcId + " heisst jetzt " + ChatColor.WHITE + name
                        : ChatColor.RED + "Fehler.");
            }
            case "chat" -> handleChat(p, npcId, args);
            default -> sendUsage(p);
        }
    }

    // ------------------ Dialogue ------------------

    private void handleChat(Player p, int npcId, String[] args) {
        // args[0] is "chat", so the chat sub-command is args[1] and its text or id starts at
        // args[2].
        String sub = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        switch (sub) {
            case "add" -> {
                String text = join(args, 2);
                if (text.isEmpty()) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv chat add <text>");
                    return;
                }
                // The profile assigns the text id and returns it; the reply shows it because edit
                // and remove take this id.
                int textId = plugin.getNpcProfiles().addDialogueLine(npcId, text);
                Msg.send(p, ChatColor.GREEN + "Text hinzugefuegt: NPC " + npcId + " TextID " + textId);
            }
            case "list" -> {
                Map<Integer, String> lines = plugin.getNpcProfiles().listDialogueLines(npcId);
                if (lines.isEmpty()) {
                    Msg.send(p, ChatColor.GRAY + "Keine Texte fuer NPC #" + npcId + ".");
                    return;
                }
                Msg.send(p, ChatColor.YELLOW + "Texte von NPC #" + npcId + ":");
                lines.forEach((id, text) -> Msg.send(p, ChatColor.GRAY + "[" + id + "] " + ChatColor.WHITE + text));
            }
            case "edit", "remove" -> {
                // A missing or non-numeric id such as "abc" gives null and the usage message; "#4"
                // is read as 4.
                Integer textId = args.length > 2 ? parseInt(args[2]) : null;
                if (textId == null) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv chat " + sub + " <textId>");
                    return;
                }
                // Both edit and remove first check that the line exists for this NPC.
                if (plugin.getNpcProfiles().getDialogueLine(npcId, textId) == null) {
                    Msg.send(p, ChatColor.RED + "TextID existiert nicht.");
                    return;
                }
                if (sub.equals("remove")) {
                    plugin.getNpcProfiles().removeDialogueLine(npcId, textId);
                    Msg.send(p, ChatColor.GREEN + "Text entfernt: NPC " + npcId + " TextID " + textId);
                    return;
                }
                // The line is not changed here: the session stores the NPC and text id, and the
                // prompt asks the player to type the new text in chat.
                plugin.getChatSessions().set(p.getUniqueId(), ChatSessionManager.Session.editDialogue(npcId, textId));
                Msg.send(p, ChatColor.YELLOW + "Schreibe den neuen Text fuer TextID " + textId + " in den Chat.");
            }
            default -> Msg.send(p, ChatColor.RED + "Nutzung: /pv chat add <text> | list | edit <textId> | remove <textId>");
        }
    }

    // ------------------ Quests ------------------

    private void handleQuest(CommandSender sender, String[] args) {
        // args[1] is the quest sub-command; plain "/pv quest" gives "", which is in neither list
        // and so gets the usage.
        String sub = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        boolean adminSub = QUEST_ADMIN_SUBS.contains(sub);
        if (!QUEST_SUBS.contains(sub) && !adminSub) {
            sendUsage(sender);
            return;
        }
        // Only admin sub-commands are permission-checked; accept, turnin, status and npc are open
        // to everyone.
        if (adminSub && !isAdmin(sender)) {
            Msg.send(sender, ChatColor.RED + "Dafuer fehlt dir die Berechtigung.");
            return;
        }
        // list is answered before the Player check, making it the only quest sub-command the
        // console can use.
        if (sub.equals("list")) {
            listQuests(sender);
            return;
        }
        if (!(sender instanceof Player p)) {
            Msg.send(sender, ChatColor.RED + "Nur fuer Spieler.");
            return;
        }

        switch (sub) {
            case "status" -> plugin.getQuestService().sendStatus(p);
            case "turnin" -> {
                // With an id, only that quest is handed in, and an unparsable id shows usage;
                // without one, the quests of the NPC the player last talked to are handed in.
                if (args.length > 2) {
                    Integer questId = parseInt(args[2]);
                    if (questId == null) Msg.send(p, ChatColor.RED + "Nutzung: /pv quest turnin [questId]");
                    else plugin.getQuestService().turnIn(p, questId);
                    return;
                }
                turnInAtTalkedNpc(p);
            }
            case "create" -> {
                // A new quest belongs to the selected NPC; the selection is checked before the
                // name, so without one the player sees the selection hint rather than the usage.
                Integer npcId = selectedNpc(p);
                if (npcId == null) return;
                String name = join(args, 2);
                if (name.isEmpty()) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv quest create <name>");
                    return;
                }
                // The quest store assigns the id, the NPC profile then gets a reference with that
                // id and name, and the editor menu opens for the new quest.
                int questId = plugin.getQuestStore().createQuest(npcId, name);
                plugin.getNpcProfiles().addQuestRef(npcId, questId, name);
                Msg.send(p, ChatColor.GREEN + "Quest erstellt: " + ChatColor.YELLOW + "#" + questId + ChatColor.WHITE + " " + name
                        + ChatColor.GRAY + " (NPC #" + npcId + ")");
                QuestEditor.sendMenu(plugin, p, questId);
            }
            default -> {
                // accept, npc and the admin sub-commands that reach here need a numeric third
                // argument; the usage names npcId for npc and questId otherwise.
                Integer id = args.length > 2 ? parseInt(args[2]) : null;
                if (id == null) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv quest " + sub + " <" + (sub.equals("npc") ? "npcId" : "questId") + ">");
                    return;
                }
                switch (sub) {
                    case "accept" -> plugin.getQuestService().accept(p, id);
                    case "npc" -> plugin.getQuestService().openNpcMenu(p, id);
                    default -> {
                        // Unknown quest ids are rejected here, so handleQuestAdmin only ever runs
                        // for a quest the store returns.
                        if (plugin.getQuestStore().get(id).isEmpty()) {
                            Msg.send(p, ChatColor.RED + "Quest nicht gefunden.");
                            return;
                        }
                        handleQuestAdmin(p, sub, id, args);
                    }
                }
            }
        }
    }

    private void turnInAtTalkedNpc(Player p) {
        // The NPC comes from the talk context that TalkSignListener.talk sets; without one the
        // player is told to right-click the NPC first.
        Integer npcId = plugin.getTalkContextManager().get(p.getUniqueId());
        if (npcId == null) {
            Msg.send(p, ChatColor.RED + "Sprich zuerst den NPC an (Rechtsklick).");
            return;
        }
        // Collects the player's active quests whose stored npcId matches, and hands them in only
        // in a second loop; quests missing from the store or without npcId (read as -1) are
        // skipped.
        List<Integer> here = new ArrayList<>();
        for (int questId : plugin.getPlayerQuestStore().listActive(p.getUniqueId())) {
            YamlConfiguration q = plugin.getQuestStore().get(questId).orElse(null);
            if (q != null && q.getInt("npcId", -1) == npcId) here.add(questId);
        }
        if (here.isEmpty()) {
            Msg.send(p, ChatColor.RED + "Du hast keine aktive Quest bei diesem NPC.");
            return;
        }
        for (int questId : here) {
            plugin.getQuestService().turnIn(p, questId);
        }
    }

    private void handleQuestAdmin(Player p, String sub, int questId, String[] args) {
        switch (sub) {
            case "edit" -> QuestEditor.sendMenu(plugin, p, questId);
            case "editset" -> {
                // The field is args[3], lower-cased. task, loot and visitnpcs share one generic
                // field session, while xp, coins and item each get a session of their own kind.
                String field = args.length > 3 ? args[3].toLowerCase(Locale.ROOT) : "";
                ChatSessionManager.Session session;
                String prompt;
                switch (field) {
                    case "task", "loot", "visitnpcs" -> {
                        session = ChatSessionManager.Session.editQuestField(questId, field);
                        prompt = field.equals("task") ? "die Aufgabe"
                                : field.equals("loot") ? "den Loot (z.B. STONE 16, OAK_LOG 32)"
                                : "die NPC-IDs, die vor der Abgabe besucht werden muessen (z.B. 2, 3 oder clear)";
                    }
                    case "xp" -> {
                        session = ChatSessionManager.Session.editQuestXp(questId);
                        prompt = "die XP (Zahl)";
                    }
                    case "coins" -> {
                        session = ChatSessionManager.Session.editQuestCoins(questId);
                        prompt = "die Münzen (Zahl)";
                    }
                    case "item" -> {
                        session = ChatSessionManager.Session.editQuestItem(questId);
                        prompt = "das Item: MATERIAL [ANZAHL] [cmd=N] oder HAND [ANZAHL]";
                    }
                    default -> {
                        Msg.send(p, ChatColor.RED + "Nutzung: /pv quest editset <id> <" + String.join("|", QUEST_FIELDS) + ">");
                        return;
                    }
                }
                // The quest is not changed here; the stored session and the prompt ask the player
                // for the value in chat.
                plugin.getChatSessions().set(p.getUniqueId(), session);
                Msg.send(p, ChatColor.YELLOW + "Quest #" + questId + ": Schreibe " + prompt + " in den Chat.");
            }
            case "activate", "deactivate" -> {
                boolean on = sub.equals("activate");
                plugin.getQuestStore().setActive(questId, on);
                Msg.send(p, ChatColor.GREEN + "Quest #" + questId + (on ? " aktiviert." : " deaktiviert."));
            }
            case "type" -> {
                String type = args.length > 3 ? args[3].toLowerCase(Locale.ROOT) : "";
                if (!type.equals("main") && !type.equals("side")) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv quest type <id> <main|side>");
                    return;
                }
                plugin.getQuestStore().setQuestType(questId, type);
                Msg.send(p, ChatColor.GREEN + "Quest #" + questId + " Typ: " + type);
            }
            case "requires" -> {
                // Everything from args[3] on is read as required quest ids split on commas,
                // semicolons or whitespace, so "2, 3;4" gives [2, 3, 4]. "clear" as the first
                // token stores an empty list, and one bad token aborts before anything is stored.
                if (args.length < 4) {
                    Msg.send(p, ChatColor.RED + "Nutzung: /pv quest requires <id> <ids...|clear>");
                    return;
                }
                List<Integer> ids = new ArrayList<>();
                if (!args[3].equalsIgnoreCase("clear")) {
                    for (String tok : join(args, 3).split("[,;\\s]+")) {
                        Integer rid = parseInt(tok);
                        if (rid == null) {
                            Msg.send(p, ChatColor.RED + "Keine Quest-ID: " + tok);
                            return;
                        }
                        ids.add(rid);
                    }
                }
                plugin.getQuestStore().setRequiresCompleted(questId, ids);
                // The reply reads the list back from the store, so it shows what was saved,
                // printed like "#[2, 3]", or "-" when empty.
                List<Integer> now = plugin.getQuestStore().getRequiresCompleted(questId);
                Msg.send(p, ChatColor.GREEN + "Quest #" + questId + " Voraussetzungen: " + (now.isEmpty() ? "-" : "#" + now));
            }
            case "delete" -> {
                plugin.getQuestStore().deleteQuest(questId);
                Msg.send(p, ChatColor.GREEN + "Quest #" + questId + " geloescht.");
            }
            default -> sendUsage(p);
        }
    }

    private void listQuests(CommandSender s) {
        // Ids whose quest cannot be loaded are skipped; a missing name, npcId, questType or active
        // flag shows as Quest, -1, side and inactive.
        List<Integer> ids = plugin.getQuestStore().listQuestIds();
        if (ids.isEmpty()) {
            Msg.send(s, ChatColor.GRAY + "Keine Quests.");
            return;
        }
        Msg.send(s, ChatColor.YELLOW + "Quests:");
        for (int id : ids) {
            YamlConfiguration q = plugin.getQuestStore().get(id).orElse(null);
            if (q == null) continue;
            Msg.send(s, ChatColor.GRAY + "- " + ChatColor.YELLOW + "#" + id + ChatColor.WHITE + " " + q.getString("name", "Quest")
                    + ChatColor.GRAY + " (NPC #" + q.getInt("npcId", -1) + ", " + q.getString("questType", "side") + ", "
                    + (q.getBoolean("active", false) ? ChatColor.GREEN + "aktiv" : ChatColor.RED + "inaktiv") + ChatColor.GRAY + ")");
        }
    }

    // ------------------ Tab completion ------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offers options only for the argument being typed, chosen by its position: 1
        // sub-commands; 2 on/off, chat sub-commands or quest sub-commands; 4 editset fields,
        // main/side or clear. Non-admins only get quest and its open sub-commands.
        boolean admin = isAdmin(sender);
        String first = args[0].toLowerCase(Locale.ROOT);
        List<String> options = List.of();
        if (args.length == 1) {
            options = admin ? ADMIN_SUBS : List.of("quest");
        } else if (args.length == 2 && admin && (first.equals("look") || first.equals("anim"))) {
            options = List.of("on", "off");
        } else if (args.length == 2 && admin && first.equals("chat")) {
            options = CHAT_SUBS;
        } else if (args.length == 2 && first.equals("quest")) {
            // Copied because QUEST_SUBS is immutable and admins get the admin sub-commands
            // appended.
            options = new ArrayList<>(QUEST_SUBS);
            if (admin) options.addAll(QUEST_ADMIN_SUBS);
        } else if (args.length == 4 && admin && first.equals("quest")) {
            String sub = args[1].toLowerCase(Locale.ROOT);
            options = sub.equals("editset") ? QUEST_FIELDS
                    : sub.equals("type") ? List.of("main", "side")
                    : sub.equals("requires") ? List.of("clear")
                    : List.of();
        }
        // Filters by the lower-cased last argument, which is "" right after a space, so then every
        // option is offered; for example "/pv quest ed" gives edit and editset.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.startsWith(prefix)).toList();
    }
}
