/*
 * Stores each quest as its own YAML file in the quests folder, keyed by a global id, with
 * index.yml holding the next id to assign. loadAll fills an in-memory cache and raises nextId
 * above every id found on disk. Setters go through getOrCreate, fill missing keys via
 * ensureDefaults, change one value and write that quest's file at once. Most getters read from an
 * empty fallback document when the quest is not cached, so defaults apply without creating a file.
 * Id lists are normalized to unique, positive, sorted values on both write and read.
 */
package de.branotor.progressionquest.storage;

import de.branotor.progressionquest.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Quest store: quests/<questId>.yml in the plugin data folder.
 */
public final class QuestStore {

    private final Main plugin;
    private final File folder;
    private final File indexFile;

    private final Map<Integer, YamlConfiguration> cache = new HashMap<>();
    /**
     * Id that createQuest(npcId, name) hands out next; it is at least 1, above every loaded id,
     * and persisted in index.yml.
     */
    private int nextId = 1;

    public QuestStore(Main plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "quests");
        this.indexFile = new File(folder, "index.yml");
    }

    public void loadAll() {
        cache.clear();
        if (!folder.exists()) folder.mkdirs();

        YamlConfiguration idx = YamlConfiguration.loadConfiguration(indexFile);
        // A missing index yields 1, and a stored 0 or negative value is lifted to 1.
        nextId = Math.max(1, idx.getInt("nextId", 1));

        // The index file is excluded so it is never parsed as a quest.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml") && !name.equalsIgnoreCase("index.yml"));
        if (files == null) {
            saveIndex();
            return;
        }

        for (File f : files) {
            try {
                int id = Integer.parseInt(f.getName().replace(".yml", ""));
                YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
                cache.put(id, c);
                // Defaults are filled in memory only, because loadAll does not save quest files;
                // they reach disk on the next save of that quest.
                ensureDefaults(id, c);
                // Example: the index says 3 but 7.yml exists, so nextId becomes 8 and a new quest
                // cannot overwrite the existing file.
                if (id >= nextId) nextId = id + 1;
            } catch (Exception ignored) {}
        }

        // Writes back the possibly raised counter so index.yml matches the files found.
        saveIndex();
    }

    public void saveAll() {
        for (Integer id : new ArrayList<>(cache.keySet())) save(id);
        saveIndex();
    }

    private void saveIndex() {
        if (!folder.exists()) folder.mkdirs();
        // Builds a fresh document, so only nextId is written and any other keys in index.yml are
        // dropped.
        YamlConfiguration idx = new YamlConfiguration();
        idx.set("nextId", nextId);
        try {
            idx.save(indexFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save quests/index.yml: " + e.getMessage());
        }
    }

    private File file(int questId) {
        return new File(folder, questId + ".yml");
    }

    private void save(int questId) {
        if (!folder.exists()) folder.mkdirs();
        YamlConfiguration c = cache.get(questId);
        // Quests that are not in the cache are not written.
        if (c == null) return;
        try {
            c.save(file(questId));
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save quest " + questId + ": " + e.getMessage());
        }
    }

    public Optional<YamlConfiguration> get(int questId) {
        return Optional.ofNullable(cache.get(questId));
    }

    public List<Integer> listQuestIds() {
        List<Integer> ids = new ArrayList<>(cache.keySet());
        Collections.sort(ids);
        return ids;
    }

    private YamlConfiguration getOrCreate(int questId) {
        YamlConfiguration c = cache.get(questId);
        if (c != null) {
            ensureDefaults(questId, c);
            return c;
        }

        File f = file(questId);
        // A file that is not yet cached, such as one added after loadAll, is loaded and cached
        // instead of being overwritten.
        if (f.exists()) {
            c = YamlConfiguration.loadConfiguration(f);
            cache.put(questId, c);
            ensureDefaults(questId, c);
            return c;
        }

        // Otherwise a new quest holding only default values is created and written immediately.
        c = new YamlConfiguration();
        cache.put(questId, c);
        ensureDefaults(questId, c);
        save(questId);
        return c;
    }
    public YamlConfiguration getOrCreatePublic(int questId) {
        return getOrCreate(questId);
    }

    /**
     * Sets only keys that are absent, so existing values are kept even if they have an unexpected
     * type; a fresh quest gets npcId -1 and is an inactive side quest with empty task, loot and
     * rewards.
     */
    private void ensureDefaults(int questId, YamlConfiguration c) {
        if (c.get("id") == null) c.set("id", questId);
        if (c.get("npcId") == null) c.set("npcId", -1);
        if (c.get("name") == null) c.set("name", "Quest");

        // Quest type (Main/Side)
        if (c.get("questType") == null) c.set("questType", "side");

        // Prerequisites: quests that must be completed before this quest can be accepted
        if (c.get("requires_completed") == null) c.set("requires_completed", new ArrayList<Integer>());

        // Turn-in requirement: must have visited ALL of these NPC IDs
        if (c.get("turnin_requires_visited_npcs") == null) c.set("turnin_requires_visited_npcs", new ArrayList<Integer>());

        if (c.get("task") == null) c.set("task", "");
        if (c.get("loot") == null) c.set("loot", "");
        if (c.get("active") == null) c.set("active", false);
        if (c.get("activatedAt") == null) c.set("activatedAt", 0L);

        if (c.get("rewards.xp") == null) c.set("rewards.xp", 0);
        if (c.get("rewards.coins") == null) c.set("rewards.coins", 0);
        if (c.get("rewards.items") == null) c.set("rewards.items", new ArrayList<Object>());
    }

    // ------------------ Create quest ------------------

    public int createQuest(int npcId, String name) {
        // The bumped counter is persisted before the quest file is written, so a restart will not
        // hand out the same id again.
        int id = nextId++;
        saveIndex();
        createQuest(id, npcId, name);
        return id;
    }

    /**
     * This overload takes an explicit id and leaves nextId alone; it also overwrites npcId and
     * name on an existing quest, and a null name becomes Quest.
     */
    public void createQuest(int questId, int npcId, String name) {
        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("id", questId);
        c.set("npcId", npcId);
        c.set("name", name == null ? "Quest" : name);
        save(questId);
    }

    // ------------------ Activation ------------------

    public boolean setActive(int questId, boolean active) {
        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("active", active);
        // activatedAt is stamped only on activation, so deactivating keeps the last timestamp.
        if (active) c.set("activatedAt", System.currentTimeMillis());
        save(questId);
        return true;
    }

    public boolean isActive(int questId) {
        // A cached quest gets its defaults filled in memory; an uncached one is read from an empty
        // document, which yields inactive without creating a file.
        YamlConfiguration c = get(questId).orElseGet(YamlConfiguration::new);
        ensureDefaults(questId, c);
        return c.getBoolean("active", false);
    }

    // ------------------ Fields ------------------

    public boolean setField(int questId, String field, String value) {
        // Only task and loot can be set, matched case-insensitively; other names return false and
        // change nothing, and a null value is stored as an empty string.
        String f = (field == null) ? "" : field.toLowerCase(Locale.ROOT);
        if (!f.equals("task") && !f.equals("loot")) return false;

        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set(f, value == null ? "" : value);
        save(questId);
        return true;
    }

    public boolean setXp(int questId, int xp) {
        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        // Negative values are clamped to 0, and the call always reports success.
        c.set("rewards.xp", Math.max(0, xp));
        save(questId);
        return true;
    }

    public boolean setCoins(int questId, int coins) {
        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("rewards.coins", Math.max(0, coins));
        save(questId);
        return true;
    }

    

    public boolean setQuestType(int questId, String questType) {
        // Anything other than main or side, in any case, including null, is stored as side.
        String t = (questType == null) ? "side" : questType.toLowerCase(Locale.ROOT);
        if (!t.equals("main") && !t.equals("side")) t = "side";

        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("questType", t);
        save(questId);
        return true;
    }

    public String getQuestType(int questId) {
        YamlConfiguration c = get(questId).orElseGet(YamlConfiguration::new);
        ensureDefaults(questId, c);
        String t = c.getString("questType", "side");
        if (t == null) t = "side";
        t = t.toLowerCase(Locale.ROOT);
        // Values in the file are normalized on read too, so a hand-edited Main reads as main and
        // unknown types read as side.
        if (!t.equals("main") && !t.equals("side")) t = "side";
        return t;
    }

    public boolean setRequiresCompleted(int questId, List<Integer> questIds) {
        // Normalize: unique + sorted + only positive
        List<Integer> clean = new ArrayList<>();
        if (questIds != null) {
            for (Integer i : questIds) {
                if (i == null) continue;
                if (i <= 0) continue;
                // Example: [5, 0, 3, 5, null] becomes [3, 5] after the filter and the sort.
                if (!clean.contains(i)) clean.add(i);
            }
        }
        Collections.sort(clean);

        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("requires_completed", clean);
        save(questId);
        return true;
    }

    public List<Integer> getRequiresCompleted(int questId) {
        YamlConfiguration c = get(questId).orElseGet(YamlConfiguration::new);
        ensureDefaults(questId, c);
        // The list is cleaned again on read, so hand-edited files still yield unique, positive,
        // sorted ids.
        List<Integer> list = c.getIntegerList("requires_completed");
        if (list == null) return List.of();
        List<Integer> clean = new ArrayList<>();
        for (Integer i : list) {
            if (i == null) continue;
            if (i <= 0) continue;
            if (!clean.contains(i)) clean.add(i);
        }
        Collections.sort(clean);
        return clean;
    }

    public boolean setTurnInRequiresVisitedNpcs(int questId, List<Integer> npcIds) {
        // Normalize: unique + sorted + only positive
        List<Integer> clean = new ArrayList<>();
        if (npcIds != null) {
            for (Integer i : npcIds) {
                if (i == null) continue;
                if (i <= 0) continue;
                if (!clean.contains(i)) clean.add(i);
            }
        }
        Collections.sort(clean);

        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);
        c.set("turnin_requires_visited_npcs", clean);
        save(questId);
        return true;
    }

    public List<Integer> getTurnInRequiresVisitedNpcs(int questId) {
        YamlConfiguration c = get(questId).orElseGet(YamlConfiguration::new);
        ensureDefaults(questId, c);
        // Same read-side cleanup as getRequiresCompleted.
        List<Integer> list = c.getIntegerList("turnin_requires_visited_npcs");
        if (list == null) return List.of();
        List<Integer> clean = new ArrayList<>();
        for (Integer i : list) {
            if (i == null) continue;
            if (i <= 0) continue;
            if (!clean.contains(i)) clean.add(i);
        }
        Collections.sort(clean);
        return clean;
    }

    /**
     * Scans cached quests in ascending id order and returns the highest id whose questType is
     * main, ignoring case, or -1 if there is none; it reads the raw value without ensureDefaults,
     * so a quest with no questType counts as side.
     */
    public int findLastMainQuestId() {
        int last = -1;
        for (int id : listQuestIds()) {
            YamlConfiguration q = get(id).orElse(null);
            if (q == null) continue;
            String t = q.getString("questType", "side");
            if (t == null) t = "side";
            t = t.toLowerCase(Locale.ROOT);
            if (!t.equals("main")) continue;
            if (id > last) last = id;
        }
        return last;
    }

    // ------------------ Rewards (items) ------------------
    public boolean addItemReward(int questId, Material mat, int amount) {
        return addItemReward(questId, mat, amount, null);
    }

    public boolean addItemReward(int questId, Material mat, int amount, Integer cmd) {
        // Null and air materials are rejected, and the amount is clamped to 1..64, so 0 becomes 1
        // and 100 becomes 64.
        if (mat == null || mat.isAir()) return false;
        int amt = Math.max(1, Math.min(64, amount));

        YamlConfiguration c = getOrCreate(questId);
        ensureDefaults(questId, c);

        List<Map<String, Object>> list = new ArrayList<>();
        // Existing entries are copied into a new list that keeps only map entries; anything else
        // under rewards.items is dropped when the list is written back.
        Object raw = c.get("rewards.items");
        if (raw instanceof List<?> l) {
            for (Object o : l) {
                if (o instanceof Map<?, ?> m) {
                    list.add((Map<String, Object>) m);
                }
            }
        }

        Map<String, Object> entry = new HashMap<>();
        entry.put("material", mat.name());
        entry.put("amount", amt);
        // The cmd key is written only for non-null, non-negative values, so the other entries have
        // just material and amount.
        if (cmd != null && cmd >= 0) {
            entry.put("cmd", cmd);
        }

        list.add(entry);
        c.set("rewards.items", list);
        save(questId);
        return true;
    }

    /**
     * Removes the quest yml file and clears it from cache.
     * NOTE: The quest id is not reused (nextId is kept).
     */
    public boolean deleteQuest(int questId) {
        // Removing the cache entry first makes the quest disappear from listQuestIds; the result
        // is true when the file was already absent or was deleted.
        cache.remove(questId);
        File f = file(questId);
        boolean ok = !f.exists() || f.delete();
        // keep nextId as-is, but make sure the index is consistent
        saveIndex();
        return ok;
    }

}
