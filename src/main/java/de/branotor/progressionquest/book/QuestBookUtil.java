/*
 * Builds, finds and refreshes a marked written book that shows a player's completed and active
 * quests. A new book gets a title, an author, custom model data and a persistent-data byte marker.
 * Recognition accepts that marker, the configured model data or any listed legacy model data.
 * giveOrUpdateQuestBook adds a book only when neither the inventory nor the ender chest holds one,
 * then calls updateQuestBooks, which builds pages with buildPages and writes them into every
 * matching book in both containers. buildPages also drops quest ids missing from the quest store
 * out of the player's active and completed sets, so building pages changes stored player state.
 */
package de.branotor.progressionquest.book;

import de.branotor.progressionquest.Main;
import de.branotor.progressionquest.gameplay.PlayerQuestStore;
import de.branotor.progressionquest.storage.QuestStore;
import de.branotor.progressionquest.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Utility zum Erstellen, Erkennen und Updaten des ProgressionQuest-Questbuchs.
 */
public final class QuestBookUtil {

    /**
     * Static-only utility; the private constructor blocks instances.
     */
    private QuestBookUtil() {}

    /**
     * Key name for the persistent-data marker, combined with the plugin namespace in key().
     */
    public static final String QUESTBOOK_KEY = "questbook";

    /**
     * Matches an ampersand colour or format code, case-insensitive, such as "&a", "&K" or "&r", so
     * that quest text cannot inject its own formatting.
     */
    private static final Pattern AMP_COLOR = Pattern.compile("(?i)&[0-9A-FK-OR]");

    /**
     * A new NamespacedKey is built per call; keys with the same plugin and name compare equal, so
     * set and get in applyMeta and isQuestBook meet.
     */
    private static NamespacedKey key(Main plugin) {
        return new NamespacedKey(plugin, QUESTBOOK_KEY);
    }

    /**
     * Returns null when the plugin or its config manager is missing; every getter below then uses
     * its hardcoded default.
     */
    private static YamlConfiguration qb(Main plugin) {
        if (plugin == null || plugin.getConfigManager() == null) return null;
        return plugin.getConfigManager().questbook();
    }

    /**
     * The current model data written into new and refreshed books; 55005 is used when the setting
     * or config is absent.
     */
    public static int getQuestBookCmd(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return 55005;
        return qb.getInt("questbook.item.custom_model_data", 55005);
    }

    /**
     * Ids of older book variants that still count as quest books; an absent setting gives an empty
     * list, so no legacy match happens.
     */
    private static List<Integer> getLegacyCmds(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return List.of();
        List<Integer> list = qb.getIntegerList("questbook.item.legacy_custom_model_data");
        return (list == null) ? List.of() : list;
    }

    private static String getTitle(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return "Questbuch";
        return qb.getString("questbook.item.title", "Questbuch");
    }

    private static String getAuthor(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return "ProgressionQuest";
        return qb.getString("questbook.item.author", "ProgressionQuest");
    }

    /**
     * Page shown when there is nothing to list; defaults to an empty string.
     */
    private static String getEmptyPage(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return "";
        return qb.getString("questbook.pages.empty_page", "");
    }

    /**
     * Returns a bare written book without marker or pages if its meta is not a BookMeta.
     */
    public static ItemStack createQuestBook(Main plugin) {
        ItemStack it = new ItemStack(Material.WRITTEN_BOOK);
        if (!(it.getItemMeta() instanceof BookMeta meta)) return it;

        applyMeta(plugin, meta);
        meta.setPages(List.of(getEmptyPage(plugin)));
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Shared by creation and refresh, so every refreshed book also gains the current title,
     * author, model data and marker.
     */
    private static void applyMeta(Main plugin, BookMeta meta) {
        meta.setTitle(getTitle(plugin));
        meta.setAuthor(getAuthor(plugin));

        // Refreshing with a changed custom_model_data setting moves old books to the new value;
        // the old value only stays recognised if listed as legacy.
        meta.setCustomModelData(getQuestBookCmd(plugin));

        // PDC Marker
        meta.getPersistentDataContainer().set(key(plugin), PersistentDataType.BYTE, (byte) 1);
    }

    /**
     * Checks in order: marker, then current model data, then legacy model data; the first hit
     * returns true.
     */
    public static boolean isQuestBook(Main plugin, ItemStack it) {
        if (plugin == null || it == null) return false;
        if (it.getType() != Material.WRITTEN_BOOK) return false;

        ItemMeta meta = it.getItemMeta();
        if (!(meta instanceof BookMeta bm)) return false;

        // 1) PDC Marker
        Byte b = bm.getPersistentDataContainer().get(key(plugin), PersistentDataType.BYTE);
        // The marker is a byte, and only the value 1 counts; any other stored byte falls through
        // to the model data checks.
        if (b != null && b == 1) return true;

        // 2) CustomModelData (neu)
        if (bm.hasCustomModelData()) {
            // Any exception while reading or comparing model data is swallowed and the item is
            // treated as not a quest book, unless a later check already returned.
            try {
                int cmd = bm.getCustomModelData();
                if (cmd == getQuestBookCmd(plugin)) return true;

                // 3) Legacy CMDs (Fallback)
                for (Integer legacy : getLegacyCmds(plugin)) {
                    // Integer and int compare by value here through unboxing, so legacy 55000
                    // matches model data 55000.
                    if (legacy != null && legacy == cmd) return true;
                }
            } catch (Exception ignored) {}
        }

        return false;
    }

    /**
     * Null plugin or player does nothing; otherwise at most one book is created per call.
     */
    public static void giveOrUpdateQuestBook(Main plugin, Player p) {
        if (plugin == null || p == null) return;

        // A book in the ender chest also counts as owned, so no second copy is added to the
        // inventory.
        ItemStack existing = findAnyQuestBook(plugin, p);
        if (existing != null) {
            updateQuestBooks(plugin, p);
            return;
        }

        ItemStack book = createQuestBook(plugin);
        // addItem returns items that did not fit, keyed by argument index; each is dropped at the
        // player's location so the book is not lost.
        HashMap<Integer, ItemStack> rest = p.getInventory().addItem(book);
        for (ItemStack r : rest.values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), r);
        }

        updateQuestBooks(plugin, p);
    }

    /**
     * Searches the main inventory before the ender chest and returns the first match; empty slots
     * are null and rejected by isQuestBook.
     */
    private static ItemStack findAnyQuestBook(Main plugin, Player p) {
        for (ItemStack it : p.getInventory().getContents()) {
            if (isQuestBook(plugin, it)) return it;
        }
        for (ItemStack it : p.getEnderChest().getContents()) {
            if (isQuestBook(plugin, it)) return it;
        }
        return null;
    }

    /**
     * Returns how many books were rewritten; every book gets the same page list, built once for
     * the player.
     */
    public static int updateQuestBooks(Main plugin, Player p) {
        if (plugin == null || p == null) return 0;

        List<String> pages = buildPages(plugin, p);
        // Ensures setPages never receives a null or empty list.
        if (pages == null || pages.isEmpty()) pages = List.of(getEmptyPage(plugin));

        int updated = 0;

        ItemStack[] inv = p.getInventory().getContents();
        for (ItemStack it : inv) {
            if (!isQuestBook(plugin, it)) continue;
            if (applyPages(plugin, it, pages)) updated++;
        }

        ItemStack[] ender = p.getEnderChest().getContents();
        for (ItemStack it : ender) {
            if (!isQuestBook(plugin, it)) continue;
            if (applyPages(plugin, it, pages)) updated++;
        }

        // The client is told to resync only when at least one book changed.
        if (updated > 0) p.updateInventory();
        return updated;
    }

    /**
     * Overwrites all pages and reapplies meta; false only for a null stack or non-book meta.
     */
    private static boolean applyPages(Main plugin, ItemStack it, List<String> pages) {
        if (it == null) return false;
        if (!(it.getItemMeta() instanceof BookMeta meta)) return false;
        applyMeta(plugin, meta);
        meta.setPages(pages);
        it.setItemMeta(meta);
        return true;
    }

    // ===============
    // Seiten bauen
    // ===============

    public static List<String> buildPages(Main plugin, Player p) {
        PlayerQuestStore ps = plugin.getPlayerQuestStore();
        QuestStore qs = plugin.getQuestStore();

        UUID uid = p.getUniqueId();
        // Copies into mutable lists so stale ids can be removed below.
        List<Integer> active = new ArrayList<>(ps.listActive(uid));
        List<Integer> completed = new ArrayList<>(ps.listCompleted(uid));

        // Stale cleanup
        for (int id : new ArrayList<>(active)) {
            // A quest id whose definition is gone is cleared from the player's store and from the
            // local list, so it neither shows nor stays stored.
            if (qs.get(id).isEmpty()) {
                ps.setActive(uid, id, false);
                // The Integer cast selects remove(Object), removing the id value; remove(int)
                // would remove by index.
                active.remove((Integer) id);
            }
        }
        for (int id : new ArrayList<>(completed)) {
            if (qs.get(id).isEmpty()) {
                ps.setCompleted(uid, id, false);
                completed.remove((Integer) id);
            }
        }

        List<String> pages = new ArrayList<>();

        // 1) Completed summary page(s) first (optional via config)
        if (!completed.isEmpty() && isCompletedEnabled(plugin)) {
            // The summary always yields at least one page, since the first page with its header is
            // added even when its line loop runs zero times.
            pages.addAll(buildCompletedSummaryPages(plugin, completed));
        }

        // 2) Active quest pages
        for (int qid : active) {
            // Ids were filtered above, so the null skip only covers quests removed between the
            // cleanup and here.
            YamlConfiguration q = qs.get(qid).orElse(null);
            if (q == null) continue;
            pages.add(buildActiveQuestPage(plugin, p, qid, q));
        }

        // Wenn absolut leer -> config empty page
        if (pages.isEmpty()) {
            // Reached only when no completed summary was built and there are no active quests.
            pages.add(getEmptyPage(plugin));
        }

        return pages;
    }

    /**
     * Defaults to enabled when the config or setting is missing.
     */
    private static boolean isCompletedEnabled(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return true;
        return qb.getBoolean("questbook.pages.completed.enabled", true);
    }

    /**
     * Builds one coloured line per completed quest, then splits them into a first page with
     * header1 and continuation pages with headerN.
     */
    private static List<String> buildCompletedSummaryPages(Main plugin, List<Integer> completedIds) {
        QuestStore qs = plugin.getQuestStore();

        YamlConfiguration qb = qb(plugin);
        String lineFmt = (qb != null)
                ? qb.getString("questbook.pages.completed.line_format", "{c.black}{quest}{r} {c.green}→ Erledigt ✔{r}")
                : "{c.black}{quest}{r} {c.green}→ Erledigt ✔{r}";

        String header1 = (qb != null)
                ? qb.getString("questbook.pages.completed.first_page.header", "{c.black}Willkommen{r}")
                : "{c.black}Willkommen{r}";

        String headerN = (qb != null)
                ? qb.getString("questbook.pages.completed.continuation.header", "{c.black}Erledigt (Fortsetzung){r}")
                : "{c.black}Erledigt (Fortsetzung){r}";

        // With defaults, 30 completed quests give pages of 12, 13 and 5 lines: the first page
        // takes 12, each continuation up to 13.
        int maxLinesFirst = (qb != null) ? qb.getInt("questbook.pages.completed.first_page.lines_per_page", 12) : 12;
        int maxLinesNext = (qb != null) ? qb.getInt("questbook.pages.completed.continuation.lines_per_page", 13) : 13;

        // Unknown ids fall back to the name "Quest"; names go through safeLine before
        // substitution.
        List<String> lines = new ArrayList<>();
        for (int id : completedIds) {
            String name = qs.get(id).map(cfg -> cfg.getString("name", "Quest")).orElse("Quest");
            String ln = TextUtil.replace(lineFmt, Map.of("quest", safeLine(name, plugin)));
            lines.add(TextUtil.colorize(plugin, ln));
        }

        List<String> pages = new ArrayList<>();
        // Shared read position across the first page and the continuation loop, so each line
        // appears exactly once.
        int idx = 0;

        // page 1
        StringBuilder p1 = new StringBuilder();
        p1.append(TextUtil.colorize(plugin, header1)).append("\n\n");
        int count = 0;
        // A lines_per_page of zero or less leaves the first page with only its header; with a
        // non-positive continuation limit and remaining lines the outer loop would never advance.
        while (idx < lines.size() && count < maxLinesFirst) {
            p1.append(lines.get(idx)).append("\n");
            idx++;
            count++;
        }
        // Removes the newline after the last line so the page ends on text.
        pages.add(trimTrailingNewlines(p1.toString()));

        // continuation pages
        while (idx < lines.size()) {
            StringBuilder sb = new StringBuilder();
            sb.append(TextUtil.colorize(plugin, headerN)).append("\n\n");
            int c = 0;
            while (idx < lines.size() && c < maxLinesNext) {
                sb.append(lines.get(idx)).append("\n");
                idx++;
                c++;
            }
            pages.add(trimTrailingNewlines(sb.toString()));
        }

        return pages;
    }

    /**
     * Assembles one page: header, status, optional NPC line, then task, loot, visit and reward
     * sections, each only when it has content.
     */
    private static String buildActiveQuestPage(Main plugin, Player p, int questId, YamlConfiguration q) {
        YamlConfiguration qb = qb(plugin);

        String name = q.getString("name", "Quest");
        String task = q.getString("task", "");
        String loot = q.getString("loot", "");
        int npcId = q.getInt("npcId", -1);

        // Negative rewards are clamped to zero, which hides them through the greater-than-zero
        // checks below.
        int xp = Math.max(0, q.getInt("rewards.xp", 0));
        int coins = Math.max(0, q.getInt("rewards.coins", 0));

        // Optional: turnin_requires_visited_npcs
        List<Integer> needVisit = q.getIntegerList("turnin_requires_visited_npcs");
        // Per-player, per-quest list of visited NPC ids, used to mark each required NPC.
        List<Integer> visited = plugin.getPlayerQuestStore().getVisitedNpcs(p.getUniqueId(), questId);

        // Config strings
        String headerFmt = (qb != null)
                ? qb.getString("questbook.pages.active.header_format", "{c.black}#{id} {name}{r}")
                : "{c.black}#{id} {name}{r}";

        String statusLine = (qb != null)
                ? qb.getString("questbook.pages.active.status_line", "{c.gray}Status: {c.yellow}Aktiv{r}")
                : "{c.gray}Status: {c.yellow}Aktiv{r}";

        String npcLineFmt = (qb != null)
                ? qb.getString("questbook.pages.active.npc_line_format", "{c.dark_gray}NPC: {c.gray}#{npcId}{r}")
                : "{c.dark_gray}NPC: {c.gray}#{npcId}{r}";

        String taskTitle = (qb != null)
                ? qb.getString("questbook.pages.active.sections.task.title", "{c.dark_gray}Aufgabe:{r}")
                : "{c.dark_gray}Aufgabe:{r}";

        String taskBody = (qb != null)
                ? qb.getString("questbook.pages.active.sections.task.body_color", "{c.gray}")
                : "{c.gray}";

        String lootTitle = (qb != null)
                ? qb.getString("questbook.pages.active.sections.loot.title", "{c.dark_gray}Abgabe (Items):{r}")
                : "{c.dark_gray}Abgabe (Items):{r}";

        String lootBody = (qb != null)
                ? qb.getString("questbook.pages.active.sections.loot.body_color", "{c.gray}")
                : "{c.gray}";

        String visitTitle = (qb != null)
                ? qb.getString("questbook.pages.active.sections.visited.title", "{c.dark_gray}Vor Abgabe besuchen:{r}")
                : "{c.dark_gray}Vor Abgabe besuchen:{r}";

        String visitLineFmt = (qb != null)
                ? qb.getString("questbook.pages.active.sections.visited.line_format", "{c.gray}#{npcId} {check}{r}")
                : "{c.gray}#{npcId} {check}{r}";

        String visitOk = (qb != null)
                ? qb.getString("questbook.pages.active.sections.visited.check_ok", "{c.green}✔")
                : "{c.green}✔";

        String visitNo = (qb != null)
                ? qb.getString("questbook.pages.active.sections.visited.check_no", "{c.red}✖")
                : "{c.red}✖";

        String rewardTitle = (qb != null)
                ? qb.getString("questbook.pages.active.sections.reward.title", "{c.dark_gray}Belohnung:{r}")
                : "{c.dark_gray}Belohnung:{r}";

        String xpLine = (qb != null)
                ? qb.getString("questbook.pages.active.sections.reward.xp_line", "{c.gray}XP: {c.green}+{xp}{r}")
                : "{c.gray}XP: {c.green}+{xp}{r}";

        String coinsLine = (qb != null)
                ? qb.getString("questbook.pages.active.sections.reward.coins_line", "{c.gray}Münzen: {c.gold}+{coins}{r}")
                : "{c.gray}Münzen: {c.gold}+{coins}{r}";

        // Every line is coloured separately and ends in a newline; the final newline is stripped
        // on return.
        StringBuilder sb = new StringBuilder();

        String head = TextUtil.replace(headerFmt, Map.of(
                "id", String.valueOf(questId),
                "name", safeLine(name, plugin)
        ));
        sb.append(TextUtil.colorize(plugin, head)).append("\n");

        sb.append(TextUtil.colorize(plugin, statusLine)).append("\n");

        // The default npcId of -1 and any value of zero or below omit the NPC line.
        if (npcId > 0) {
            String npcLn = TextUtil.replace(npcLineFmt, Map.of("npcId", String.valueOf(npcId)));
            sb.append(TextUtil.colorize(plugin, npcLn)).append("\n");
        }

        // Blank task text skips the whole section, title included.
        if (task != null && !task.isBlank()) {
            sb.append("\n");
            sb.append(TextUtil.colorize(plugin, taskTitle)).append("\n");
            // Body colour prefix, sanitised text, then the colorized {r} token; a three-line task
            // keeps its three lines, each cut to max_line_length.
            sb.append(TextUtil.colorize(plugin, taskBody)).append(safeMultiline(task, plugin)).append(TextUtil.colorize(plugin, "{r}")).append("\n");
        }

        if (loot != null && !loot.isBlank()) {
            sb.append("\n");
            sb.append(TextUtil.colorize(plugin, lootTitle)).append("\n");
            sb.append(TextUtil.colorize(plugin, lootBody)).append(safeMultiline(loot, plugin)).append(TextUtil.colorize(plugin, "{r}")).append("\n");
        }

        if (needVisit != null && !needVisit.isEmpty()) {
            sb.append("\n");
            sb.append(TextUtil.colorize(plugin, visitTitle)).append("\n");
            for (Integer id : needVisit) {
                // Null, zero and negative ids in the requirement list are skipped silently.
                if (id == null || id <= 0) continue;
                // A null visited list marks every required NPC as not yet visited.
                boolean ok = visited != null && visited.contains(id);
                String check = ok ? visitOk : visitNo;
                String ln = TextUtil.replace(visitLineFmt, Map.of(
                        "npcId", String.valueOf(id),
                        "check", TextUtil.colorize(plugin, check)
                ));
                sb.append(TextUtil.colorize(plugin, ln)).append("\n");
            }
        }

        // The reward title appears only when at least one reward is positive; each line then
        // appears for its own positive value.
        if (xp > 0 || coins > 0) {
            sb.append("\n");
            sb.append(TextUtil.colorize(plugin, rewardTitle)).append("\n");
            if (xp > 0) {
                String ln = TextUtil.replace(xpLine, Map.of("xp", String.valueOf(xp)));
                sb.append(TextUtil.colorize(plugin, ln)).append("\n");
            }
            if (coins > 0) {
                String ln = TextUtil.replace(coinsLine, Map.of("coins", String.valueOf(coins)));
                sb.append(TextUtil.colorize(plugin, ln)).append("\n");
            }
        }

        // Sections end with newlines, so trimming keeps the page from ending in blank lines.
        return trimTrailingNewlines(sb.toString());
    }

    // ===============
    // Helpers
    // ===============

    private static int maxTitleLen(Main plugin) {
        // Character limit for single-line names, default 70.
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return 70;
        return qb.getInt("questbook.formatting.max_title_length", 70);
    }

    /**
     * Character limit per line of task and loot text, default 90.
     */
    private static int maxLineLen(Main plugin) {
        YamlConfiguration qb = qb(plugin);
        if (qb == null) return 90;
        return qb.getInt("questbook.formatting.max_line_length", 90);
    }

    /**
     * Flattens to one line: line breaks become spaces, colour codes go, edges trim, and a
     * 100-character name is cut to its first 70 characters with the default limit.
     */
    private static String safeLine(String s, Main plugin) {
        if (s == null) return "";
        s = s.replace('\n', ' ').replace('\r', ' ');
        // Only the section sign itself is removed, so "§6Gold" becomes "6Gold"; ampersand codes
        // are removed whole, so "&6Gold" becomes "Gold".
        s = s.replace("§", "");
        s = AMP_COLOR.matcher(s).replaceAll("");
        s = s.trim();
        int max = maxTitleLen(plugin);
        // The cut happens after trimming, so the limit counts visible characters without
        // surrounding spaces.
        if (s.length() > max) s = s.substring(0, max);
        return s;
    }

    /**
     * Like safeLine but keeps line breaks: carriage returns are dropped, each line is cleaned and
     * cut to max_line_length, and empty inner lines stay.
     */
    private static String safeMultiline(String s, Main plugin) {
        if (s == null) return "";
        // split drops trailing empty strings, so "a\nb\n\n" yields two lines.
        String[] parts = s.replace("\r", "").split("\n");
        List<String> out = new ArrayList<>();
        int max = maxLineLen(plugin);
        for (String p : parts) {
            String line = p;
            line = line.replace("§", "");
            line = AMP_COLOR.matcher(line).replaceAll("");
            line = line.trim();
            // Limits each line separately, not the text as a whole.
            if (line.length() > max) line = line.substring(0, max);
            out.add(line);
        }
        return String.join("\n", out);
    }

    private static String trimTrailingNewlines(String s) {
        if (s == null) return "";
        while (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        // Repeats until no newline remains at the end, so "a\n\n" becomes "a"; null becomes an
        // empty string.
        return s;
    }
}
