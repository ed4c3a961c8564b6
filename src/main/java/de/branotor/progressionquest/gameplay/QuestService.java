/*
 * Runs a player's quest lifecycle around NPCs: it lists an NPC's quests as clickable chat buttons
 * or as a plain menu, accepts and turns in quests, and reports status. Quest definitions come from
 * the plugin's quest store as YamlConfiguration objects. Per-player state (active, completed,
 * visited NPCs) lives in the PlayerQuestStore passed to the constructor. Accepting and turning in
 * both require the talk context to hold the quest's npcId, so the player must have right-clicked
 * that NPC first. A turn-in checks visited NPCs and required loot, removes the loot, grants XP and
 * items, then moves the quest from active to completed and refreshes the player's quest books.
 */
package de.branotor.progressionquest.gameplay;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.book.QuestBookUtil;
import de.branotor.progressionquest.util.Msg;
import de.branotor.progressionquest.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no per-player state itself; everything a player has done is read from and written to
 * playerStore, so this object can be shared by all players.
 */
public final class QuestService {

    private final Main plugin;
    private final PlayerQuestStore playerStore;

    public QuestService(Main plugin, PlayerQuestStore playerStore) {
        this.plugin = plugin;
        this.playerStore = playerStore;
    }

    public PlayerQuestStore getPlayerStore() {
        return this.playerStore;
    }

    /**
     * Registriert NPC-Besuche für aktive Quests
     * gemäß Feld "turnin_requires_visited_npcs".
     */
    public void handleNpcVisit(Player p, int npcId) {
        // A null player or an id of zero or below is ignored; valid NPC ids are treated as
        // positive.
        if (p == null || npcId <= 0) return;
        UUID uid = p.getUniqueId();

        // Nur für aktive Quests tracken
        List<Integer> active = playerStore.listActive(uid);
        if (active.isEmpty()) return;

        // Only quests the player already has active are checked, so visiting a required NPC before
        // accepting the quest is not recorded. A visit counts for each active quest whose
        // turnin_requires_visited_npcs list contains this npcId.
        for (int qid : active) {
            YamlConfiguration q = plugin.getQuestStore().get(qid).orElse(null);
            if (q == null) continue;

            List<Integer> req = q.getIntegerList("turnin_requires_visited_npcs");
            if (req == null || req.isEmpty()) continue;

            if (req.contains(npcId)) {
                playerStore.addVisitedNpc(uid, qid, npcId);
            }
        }
    }

    /**
     * Sendet einen kompakten Quest-Button-Block für einen NPC.
     */
    public void sendQuestButtons(Player p, int npcId) {
        // The list holds only quests whose definition is flagged active and whose npcId equals
        // this NPC, in ascending id order; nothing at all is sent when it is empty.
        List<Integer> quests = listActiveQuestsForNpc(npcId);
        if (quests.isEmpty()) return;

        String header = "{c.dark_gray}--- {c.gold}Quests{c.dark_gray} ---{r}";
        // If the config manager or its UI section is missing, or reading it throws, the built-in
        // header is used.
        try {
            if (plugin.getConfigManager() != null && plugin.getConfigManager().ui() != null) {
                header = plugin.getConfigManager().ui().getString("ui.quest_buttons.header", header);
            }
        } catch (Exception ignored) {}

        Msg.send(p, TextUtil.colorize(plugin, header));

        UUID uid = p.getUniqueId();
        for (int qid : quests) {
            YamlConfiguration q = plugin.getQuestStore().get(qid).orElse(null);
            if (q == null) continue;

            String name = q.getString("name", "Quest");
            String task = q.getString("task", "");
            String loot = q.getString("loot", "");

            boolean completed = playerStore.isCompleted(uid, qid);
            boolean active = playerStore.isActive(uid, qid);

            // Prerequisites: requires_completed: [12,13]
            List<Integer> requires = q.getIntegerList("requires_completed");
            // Invalid entries (null or zero and below) are skipped, so they never lock a quest.
            // Example: requires_completed [12, 13] with only 12 completed gives false.
            boolean prereqOk = true;
            if (requires != null && !requires.isEmpty()) {
                for (Integer rid : requires) {
                    if (rid == null || rid <= 0) continue;
                    if (!playerStore.isCompleted(uid, rid)) { prereqOk = false; break; }
                }
            }

            String head = ChatColor.GRAY + "#" + qid + ChatColor.WHITE + " " + name;
            // The order of checks sets the label: completed wins, then locked, then active, then
            // open. A quest that is already active shows the turn-in button even if its
            // prerequisites are now missing.
            if (completed) {
                p.sendMessage(Component.text(head + ChatColor.GREEN + "  [✔ erledigt]"));
                continue;
            }

            // Locked: prerequisites missing and not active
            if (!prereqOk && !active) {
                p.sendMessage(Component.text(head + ChatColor.DARK_RED + "  [Gesperrt]"));
                if (requires != null && !requires.isEmpty()) {
                    // joinIds leaves out the first "#", so this prefix plus its ", #" separators
                    // prints [12, 13] as "#12, #13".
                    p.sendMessage(Component.text(ChatColor.DARK_GRAY + "  Voraussetzung: " + ChatColor.GRAY + "#" + joinIds(requires)));
                }
            } else if (active) {
                // Clicking only runs the command; turnIn or accept still applies every check,
                // including the NPC talk context.
                p.sendMessage(Component.text(head + ChatColor.GOLD + "  [Abgeben]")
                        .clickEvent(ClickEvent.runCommand("/pv quest turnin " + qid)));
            } else {
                p.sendMessage(Component.text(head + ChatColor.GREEN + "  [Annehmen]")
                        .clickEvent(ClickEvent.runCommand("/pv quest accept " + qid)));
            }

            if (task != null && !task.isBlank()) {
                p.sendMessage(Component.text(ChatColor.DARK_GRAY + "  Aufgabe: " + ChatColor.GRAY + task));
            }
            if (loot != null && !loot.isBlank()) {
                p.sendMessage(Component.text(ChatColor.DARK_GRAY + "  Loot: " + ChatColor.GRAY + loot));
            }
        }
    }

    /**
     * Öffnet ein Chat-Menü für eine NPC-ID und zeigt alle AKTIVEN Quests, die zur NPC-ID gehören.
     */
    public void openNpcMenu(Player p, int npcId) {
        // Unlike sendQuestButtons, this menu does no prerequisite check, so a locked quest appears
        // here as open.
        List<Integer> list = listActiveQuestsForNpc(npcId);
        if (list.isEmpty()) {
            Msg.send(p, ChatColor.GRAY + "Dieser NPC hat keine aktiven Quests.");
            return;
        }

        Msg.send(p, ChatColor.YELLOW + "Quests von NPC " + ChatColor.GOLD + npcId + ChatColor.YELLOW + ":");
        UUID uid = p.getUniqueId();

        for (int qid : list) {
            YamlConfiguration q = plugin.getQuestStore().get(qid).orElse(null);
            if (q == null) continue;

            String name = q.getString("name", "Quest");
            boolean completed = playerStore.isCompleted(uid, qid);
            boolean active = playerStore.isActive(uid, qid);
            String state;
            // A quest marked both completed and active shows as done, because completed is tested
            // first.
            if (completed) {
                state = ChatColor.GREEN + "[ERLEDIGT]";
            } else if (active) {
                state = ChatColor.GOLD + "[AKTIV]";
            } else {
                state = ChatColor.GRAY + "[OFFEN]";
            }

            Msg.send(p, ChatColor.GRAY + "- " + ChatColor.YELLOW + "#" + qid
                    + ChatColor.GRAY + " " + ChatColor.WHITE + name
                    + " " + state);
        }

        Msg.send(p, ChatColor.DARK_GRAY + "Aktionen: " + ChatColor.GRAY
                + "/pv quest accept <id>  |  /pv quest turnin <id>  |  /pv quest status");
    }

    /**
     * Quest annehmen.
     * Voraussetzungen (optional): requires_completed: [questId...]
     * wenn leer/fehlend: keine Prerequisites.
     */
    public boolean accept(Player p, int questId) {
        YamlConfiguration q = plugin.getQuestStore().get(questId).orElse(null);
        if (q == null) {
            Msg.send(p, ChatColor.RED + "Quest nicht gefunden.");
            return false;
        }

        // This is the quest definition's own switch, not the player's progress; a disabled quest
        // can be neither accepted nor turned in.
        if (!q.getBoolean("active", false)) {
            Msg.send(p, ChatColor.RED + "Quest ist nicht aktiv.");
            return false;
        }

        UUID uid = p.getUniqueId();

        // Checks run in this order: already done, already active, prerequisites, then NPC context.
        // A player at the wrong NPC therefore still sees which prerequisite ids are missing.
        if (playerStore.isCompleted(uid, questId)) {
            Msg.send(p, ChatColor.YELLOW + "Quest ist bereits erledigt.");
            return false;
        }
        if (playerStore.isActive(uid, questId)) {
            Msg.send(p, ChatColor.YELLOW + "Quest ist bereits aktiv.");
            return false;
        }

        // Prerequisites check
        List<Integer> requires = q.getIntegerList("requires_completed");
        if (requires != null && !requires.isEmpty()) {
            List<Integer> missing = new ArrayList<>();
            for (Integer rid : requires) {
                if (rid == null || rid <= 0) continue;
                if (!playerStore.isCompleted(uid, rid)) missing.add(rid);
            }
            if (!missing.isEmpty()) {
                Msg.send(p, ChatColor.RED + "Diese Quest ist gesperrt. Dir fehlt: "
                        + ChatColor.YELLOW + "#" + joinIds(missing));
                return false;
            }
        }

        // Wichtig: Annahme nur beim richtigen NPC (NPC per Rechtsklick im Kontext)
        Integer talkingTo = plugin.getTalkContextManager().get(p.getUniqueId());
        int qNpcId = q.getInt("npcId", -1);

        // The Integer is unboxed for the comparison with the int. A quest without npcId yields -1,
        // and talkingTo must be positive, so such a quest can never be accepted.
        if (talkingTo == null || talkingTo <= 0 || talkingTo != qNpcId) {
            Msg.send(p, ChatColor.RED + "Du musst diese Quest beim richtigen NPC annehmen (NPC per Rechtsklick ansprechen).");
            return false;
        }

        // The player's state changes only after every check has passed; all failure paths above
        // return false and leave the store untouched.
        playerStore.setActive(uid, questId, true);
        QuestBookUtil.updateQuestBooks(plugin, p);

        String name = q.getString("name", "Quest");
        Msg.send(p, ChatColor.GREEN + "Quest angenommen: " + ChatColor.YELLOW + "#" + questId
                + ChatColor.GREEN + " " + name);
        return true;
    }

    /**
     * Skips null and non-positive ids and puts ", #" only between the ids it keeps. Example: [12,
     * 0, 13] gives "12, #13", and a list holding only invalid ids gives "".
     */
    private static String joinIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Integer i : ids) {
            if (i == null || i <= 0) continue;
            if (!first) sb.append(", #");
            first = false;
            sb.append(i);
        }
        return sb.toString();
    }

    public boolean turnIn(Player p, int questId) {
        YamlConfiguration q = plugin.getQuestStore().get(questId).orElse(null);
        if (q == null) {
            Msg.send(p, ChatColor.RED + "Quest nicht gefunden.");
            return false;
        }

        if (!q.getBoolean("active", false)) {
            Msg.send(p, ChatColor.RED + "Quest ist nicht aktiv.");
            return false;
        }

        UUID uid = p.getUniqueId();

        if (playerStore.isCompleted(uid, questId)) {
            Msg.send(p, ChatColor.YELLOW + "Quest ist bereits erledigt.");
            return false;
        }
        // Turning in needs a prior accept; completed is checked first, so a finished quest reports
        // "already done" rather than "not accepted".
        if (!playerStore.isActive(uid, questId)) {
            Msg.send(p, ChatColor.RED + "Quest nicht angenommen.");
            return false;
        }

        // Anbieter-Regel: Abgabe nur beim gleichen NPC, beim dem du im Kontext bist
        Integer talkingTo = plugin.getTalkContextManager().get(p.getUniqueId());
        int qNpcId = q.getInt("npcId", -1);

        if (talkingTo == null || talkingTo <= 0 || talkingTo != qNpcId) {
            Msg.send(p, ChatColor.RED + "Du musst diese Quest beim richtigen NPC abgeben (NPC per Rechtsklick ansprechen).");
            return false;
        }

        // Vor Turn-In muss der Spieler bestimmte andere NPCs besucht haben
        List<Integer> needVisit = plugin.getQuestStore().getTurnInRequiresVisitedNpcs(questId);
        if (needVisit != null && !needVisit.isEmpty()) {
            List<Integer> visited = playerStore.getVisitedNpcs(uid, questId);
            List<Integer> missing = new ArrayList<>();

            for (Integer id : needVisit) {
                if (id == null || id <= 0) continue;
                if (visited == null || !visited.contains(id)) {
                    missing.add(id);
                }
            }

            if (!missing.isEmpty()) {
                Msg.send(p, ChatColor.RED
                        + "Du musst vorher diese NPCs besuchen: "
                        + ChatColor.YELLOW + "#" + joinIds(missing));
                return false;
            }
        }

        // Loot prüfen (verbrauchen)
        String lootRaw = q.getString("loot", "");
        // Trimming first makes a loot value of only whitespace count as no loot, so the quest
        // needs no items.
        if (lootRaw != null) lootRaw = lootRaw.trim();

        if (lootRaw != null && !lootRaw.isBlank()) {
            var reqMap = LootParser.parseToMap(lootRaw);
            // A null map means the loot text could not be parsed; the turn-in stops before any
            // item is taken.
            if (reqMap == null) {
                Msg.send(p, ChatColor.RED + "Loot-Format ungültig.");
                Msg.send(p, ChatColor.GRAY + "Beispiele: " + ChatColor.WHITE + "STONE 16, OAK_LOG 32"
                        + ChatColor.GRAY + " | " + ChatColor.WHITE + "STONE cmd=12345 16");
                return false;
            }

            // The shortfall is computed before anything is removed, so a failed turn-in leaves the
            // inventory unchanged.
            var missing = getMissing(p, reqMap);
            if (!missing.isEmpty()) {
                Msg.send(p, ChatColor.RED + "Dir fehlt: " + ChatColor.YELLOW + LootParser.normalize(missing));
                return false;
            }

            removeAll(p, reqMap);
        }

        // Rewards: XP + items + optional coins
        int xp = Math.max(0, q.getInt("rewards.xp", 0));
        int coins = Math.max(0, q.getInt("rewards.coins", 0)); // aktuell nur Anzeige

        if (xp > 0) p.giveExp(xp);

        // Reward-Items (rewards.items)
        giveRewardItems(p, q);

        if (coins > 0) {
            Msg.send(p, ChatColor.GOLD + "Münzen: +" + coins + ChatColor.DARK_GRAY + " (Economy kommt später)");
        }

        // Clearing active before setting completed keeps the quest from being listed in both
        // states; quest books are refreshed only after both writes.
        playerStore.setActive(uid, questId, false);
        playerStore.setCompleted(uid, questId, true);
        QuestBookUtil.updateQuestBooks(plugin, p);

        String name = q.getString("name", "Quest");
        Msg.send(p, ChatColor.GREEN + "Quest erledigt: " + ChatColor.YELLOW + "#" + questId
                + ChatColor.GREEN + " " + name);
        return true;
    }

    /**
     * Before printing, prunes from the player's store any active or completed id whose quest
     * definition no longer exists, so stale ids are removed for good.
     */
    public void sendStatus(Player p) {
        UUID uid = p.getUniqueId();

        List<Integer> activeIds = new ArrayList<>(playerStore.listActive(uid));
        List<Integer> doneIds = new ArrayList<>(playerStore.listCompleted(uid));

        // Loops over a copy so that removing from activeIds inside the loop does not throw
        // ConcurrentModificationException.
        for (int id : new ArrayList<>(activeIds)) {
            if (plugin.getQuestStore().get(id).isEmpty()) {
                playerStore.setActive(uid, id, false);
                // Integer.valueOf selects remove(Object); a plain int would call remove(int index)
                // and delete the wrong entry or throw.
                activeIds.remove(Integer.valueOf(id));
            }
        }
        for (int id : new ArrayList<>(doneIds)) {
            if (plugin.getQuestStore().get(id).isEmpty()) {
                playerStore.setCompleted(uid, id, false);
                doneIds.remove(Integer.valueOf(id));
            }
        }

        Msg.send(p, ChatColor.YELLOW + "Deine Quests:");

        if (activeIds.isEmpty()) {
            Msg.send(p, ChatColor.GOLD + "Aktiv: " + ChatColor.GRAY + "-");
        } else {
            Msg.send(p, ChatColor.GOLD + "Aktiv:");
            for (int id : activeIds) {
                String name = plugin.getQuestStore().get(id).map(c -> c.getString("name", "Quest")).orElse("Quest");
                Msg.send(p, ChatColor.GRAY + "- " + ChatColor.YELLOW + "#" + id
                        + ChatColor.GRAY + " " + ChatColor.WHITE + name);
            }
        }

        if (doneIds.isEmpty()) {
            Msg.send(p, ChatColor.GREEN + "Erledigt: " + ChatColor.GRAY + "-");
        } else {
            Msg.send(p, ChatColor.GREEN + "Erledigt:");
            for (int id : doneIds) {
                String name = plugin.getQuestStore().get(id).map(c -> c.getString("name", "Quest")).orElse("Quest");
                Msg.send(p, ChatColor.GRAY + "- " + ChatColor.YELLOW + "#" + id
                        + ChatColor.GRAY + " " + ChatColor.WHITE + name);
            }
        }
    }

    /**
     * Scans every quest id in the store; "active" here is the definition flag, not whether any
     * player has accepted the quest.
     */
    private List<Integer> listActiveQuestsForNpc(int npcId) {
        List<Integer> out = new ArrayList<>();
        for (int id : plugin.getQuestStore().listQuestIds()) {
            YamlConfiguration q = plugin.getQuestStore().get(id).orElse(null);
            if (q == null) continue;
            if (!q.getBoolean("active", false)) continue;
            if (q.getInt("npcId", -1) != npcId) continue;
            out.add(id);
        }
        Collections.sort(out);
        return out;
    }

    // -------------------- Loot-Check / Consume --------------------

    @SuppressWarnings("deprecation")
    private static Integer getCmd(ItemStack it) {
        // Returns the item's custom model data, or null when there is no item, no meta or no
        // custom model data.
        if (it == null || !it.hasItemMeta()) return null;
        var meta = it.getItemMeta();
        if (meta == null) return null;
        if (!meta.hasCustomModelData()) return null;
        // Any exception from reading the value is treated the same as having no custom model data.
        try {
            return meta.getCustomModelData();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A key without cmd accepts any stack of the material, including stacks that carry custom
     * model data. A key with cmd needs an exact match.
     */
    private static boolean matches(ItemStack it, LootParser.LootKey key) {
        if (it == null || key == null) return false;
        if (it.getType() != key.material()) return false;

        Integer needCmd = key.cmd();
        if (needCmd == null) return true;

        Integer haveCmd = getCmd(it);
        return haveCmd != null && haveCmd.intValue() == needCmd.intValue();
    }

    private int countMatching(Player p, LootParser.LootKey key) {
        int total = 0;
        // Empty slots fail matches, so only real stacks add their amounts; armor and off-hand
        // slots are counted too if getContents returns them.
        for (ItemStack it : p.getInventory().getContents()) {
            if (matches(it, key)) total += it.getAmount();
        }
        return total;
    }

    /**
     * Returns each entry's shortfall in request order; an empty map means the inventory covers
     * everything.
     */
    private Map<LootParser.LootKey, Integer> getMissing(Player p, Map<LootParser.LootKey, Integer> req) {
        Map<LootParser.LootKey, Integer> missing = new LinkedHashMap<>();
        for (var e : req.entrySet()) {
            LootParser.LootKey key = e.getKey();
            int need = Math.max(0, e.getValue() == null ? 0 : e.getValue());
            if (need <= 0) continue;

            int have = countMatching(p, key);
            // Stacks, die ein Eintrag mit cmd braucht, zählen nicht auch für den Eintrag ohne cmd
            if (key.cmd() == null) {
                for (var o : req.entrySet()) {
                    if (o.getKey().cmd() != null && o.getKey().material() == key.material()) have -= Math.min(o.getValue(), countMatching(p, o.getKey()));
                }
            }
            if (have < need) missing.put(key, need - have);
        }
        return missing;
    }

    private void removeAll(Player p, Map<LootParser.LootKey, Integer> req) {
        ItemStack[] contents = p.getInventory().getContents();
        var entries = new ArrayList<>(req.entrySet());
        // Sorting on the boolean puts false first, so entries with cmd take their exact stacks
        // before plain entries, which match any stack of the material and could take those stacks
        // first.
        entries.sort(Comparator.comparing(en -> en.getKey().cmd() == null)); // Einträge mit cmd zuerst

        for (var e : entries) {
            LootParser.LootKey key = e.getKey();
            int toRemove = Math.max(0, e.getValue() == null ? 0 : e.getValue());
            if (key == null || key.material() == null || toRemove <= 0) continue;

            for (int i = 0; i < contents.length; i++) {
                ItemStack it = contents[i];
                if (!matches(it, key)) continue;

                // Takes from the slot in scan order until the entry is satisfied. Example: 20
                // needed from stacks of 16 and 64 leaves 0 and 60.
                int take = Math.min(toRemove, it.getAmount());
                it.setAmount(it.getAmount() - take);
                toRemove -= take;

                if (it.getAmount() <= 0) contents[i] = null;
                if (toRemove <= 0) break;
            }
        }

        // Writes the modified array back in one call and sets emptied slots to null, so cleared
        // stacks become empty slots.
        p.getInventory().setContents(contents);
        p.updateInventory();
    }

    // -------------------- Reward-Items --------------------

    private void giveRewardItems(Player p, YamlConfiguration q) {
        Object raw = q.get("rewards.items");
        // rewards.items must be a list of maps; any other shape gives no item rewards, and entries
        // that are not maps or lack a string material are skipped.
        if (!(raw instanceof List<?> list)) return;

        for (Object o : list) {
            if (!(o instanceof Map<?, ?> m)) continue;

            Object matRaw = m.get("material");
            Object amtRaw = m.get("amount");
            Object cmdRaw = m.get("cmd");

            if (!(matRaw instanceof String s)) continue;

            Material mat = Material.matchMaterial(s);
            if (mat == null || mat.isAir()) continue;

            // The amount defaults to 1. A non-number is parsed from its text, and if parsing fails
            // (a missing amount also becomes the text "null") the 1 stays.
            int amt = 1;
            if (amtRaw instanceof Number n) amt = n.intValue();
            else {
                try { amt = Integer.parseInt(String.valueOf(amtRaw)); } catch (Exception ignored) {}
            }
            // Clamped to 1..3456. Example: 5000 becomes 3456 and 0 or a negative value becomes 1.
            amt = Math.max(1, Math.min(3456, amt));

            Integer cmd = null;
            if (cmdRaw instanceof Number n) cmd = n.intValue();
            else if (cmdRaw != null) {
                try { cmd = Integer.parseInt(String.valueOf(cmdRaw)); } catch (Exception ignored) {}
            }
            // A negative cmd is dropped, so the item is given without custom model data.
            if (cmd != null && cmd < 0) cmd = null;

            // Spezialfall: Quest-Buch geben oder updaten
            if (mat == Material.WRITTEN_BOOK && cmd != null && cmd.intValue() == QuestBookUtil.getQuestBookCmd(plugin)) {
                QuestBookUtil.giveOrUpdateQuestBook(plugin, p);
                continue;
            }

            int left = amt;
            while (left > 0) {
                // Splits the amount into stacks of at most 64. Example: 150 is given as 64, 64 and
                // 22.
                int give = Math.min(64, left);
                ItemStack stack = new ItemStack(mat, give);

                if (cmd != null) {
                    var meta = stack.getItemMeta();
                    if (meta != null) {
                        meta.setCustomModelData(cmd);
                        stack.setItemMeta(meta);
                    }
                }

                // addItem returns what did not fit, and that part is dropped at the player's
                // position so the reward is not lost.
                var rest = p.getInventory().addItem(stack);
                for (ItemStack r : rest.values()) {
                    p.getWorld().dropItemNaturally(p.getLocation(), r);
                }

                left -= give;
            }
        }
    }
}
