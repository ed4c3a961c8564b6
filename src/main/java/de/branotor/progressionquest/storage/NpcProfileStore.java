/*
 * Keeps one YAML document per NPC id in the plugin's npcs folder, cached in memory after loadAll,
 * holding numbered dialogue lines and quest references. Every mutating call goes through
 * getOrCreate, which builds and writes a fresh profile on first use, and then saves that NPC's
 * file immediately. Dialogue and quest ids come from nextId counters stored inside each profile,
 * and these counters only grow, so removed ids are not handed out again by the create methods.
 */
package de.branotor.progressionquest.storage;

import de.branotor.progressionquest.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class NpcProfileStore {

    private final Main plugin;
    private final File folder;
    /**
     * Keyed by NPC id and filled by loadAll and getOrCreate.
     */
    private final Map<Integer, YamlConfiguration> cache = new HashMap<>();

    public NpcProfileStore(Main plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "npcs");
    }

    public void loadAll() {
        // Clearing first means profiles whose files were deleted from disk drop out of memory on
        // reload.
        cache.clear();
        if (!folder.exists()) folder.mkdirs();

        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File f : files) {
            try {
                // Only names like 12.yml parse; other .yml files throw NumberFormatException and
                // are skipped by the empty catch.
                int id = Integer.parseInt(f.getName().replace(".yml", ""));
                cache.put(id, YamlConfiguration.loadConfiguration(f));
            } catch (Exception ignored) {}
        }
    }

    public void saveAll() {
        for (Integer id : new ArrayList<>(cache.keySet())) {
            save(id);
        }
    }

    public YamlConfiguration getOrCreate(int npcId) {
        YamlConfiguration c = cache.get(npcId);
        if (c != null) return c;

        // A new profile starts both counters at 1 and is written at once, so even a read such as
        // listDialogueLines creates a file for an unknown NPC.
        c = new YamlConfiguration();
        c.set("npcId", npcId);
        c.set("dialogue.nextId", 1);
        c.set("quests.nextId", 1);
        cache.put(npcId, c);
        save(npcId);
        return c;
    }

    public void save(int npcId) {
        if (!folder.exists()) folder.mkdirs();
        YamlConfiguration c = cache.get(npcId);
        if (c == null) return;

        try {
            c.save(new File(folder, npcId + ".yml"));
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save npc profile " + npcId + ": " + e.getMessage());
        }
    }

    // ------------------ Dialogue ------------------

    public int addDialogueLine(int npcId, String text) {
        YamlConfiguration c = getOrCreate(npcId);
        // Example: with nextId 3, the text is stored under dialogue.lines.3, nextId becomes 4, and
        // 3 is returned.
        int next = c.getInt("dialogue.nextId", 1);

        c.set("dialogue.lines." + next, text);
        c.set("dialogue.nextId", next + 1);
        save(npcId);
        return next;
    }

    public Map<Integer, String> listDialogueLines(int npcId) {
        YamlConfiguration c = getOrCreate(npcId);
        // TreeMap orders lines by numeric id, so 2 comes before 10; keys that are not numbers are
        // skipped below.
        Map<Integer, String> out = new TreeMap<>();
        ConfigurationSection sec = c.getConfigurationSection("dialogue.lines");
        if (sec == null) return out;

        for (String key : sec.getKeys(false)) {
            try {
                int id = Integer.parseInt(key);
                out.put(id, c.getString("dialogue.lines." + key, ""));
            } catch (Exception ignored) {}
        }
        return out;
    }

    public String getDialogueLine(int npcId, int textId) {
        YamlConfiguration c = getOrCreate(npcId);
        return c.getString("dialogue.lines." + textId, null);
    }

    public boolean setDialogueLine(int npcId, int textId, String text) {
        YamlConfiguration c = getOrCreate(npcId);
        // Only an existing line is replaced; an unknown id returns false without creating it.
        if (c.get("dialogue.lines." + textId) == null) return false;
        c.set("dialogue.lines." + textId, text);
        save(npcId);
        return true;
    }

    public boolean removeDialogueLine(int npcId, int textId) {
        YamlConfiguration c = getOrCreate(npcId);
        if (c.get("dialogue.lines." + textId) == null) return false;
        // Setting the path to null removes the key, and nextId is left unchanged, so the id is not
        // reused.
        c.set("dialogue.lines." + textId, null);
        save(npcId);
        return true;
    }

    // ------------------ Quests (references) ------------------

    /** Only stores references (questId + name). */
    public void addQuestRef(int npcId, int questId, String questName) {
        YamlConfiguration c = getOrCreate(npcId);
        // Uses the caller's quest id as the key and leaves quests.nextId alone; an existing
        // reference with that id is overwritten.
        c.set("quests.list." + questId + ".name", questName);
        c.set("quests.list." + questId + ".questId", questId);
        save(npcId);
    }

    public int createQuestRef(int npcId, String questName) {
        YamlConfiguration c = getOrCreate(npcId);
        // Same counter scheme as dialogue lines: the current nextId becomes both the key and the
        // stored questId.
        int next = c.getInt("quests.nextId", 1);

        c.set("quests.list." + next + ".name", questName);
        c.set("quests.list." + next + ".questId", next);
        c.set("quests.nextId", next + 1);

        save(npcId);
        return next;
    }


    /**
     * Removes the NPC profile yml file and clears it from cache.
     */
    public boolean deleteProfile(int npcId) {
        // Dropping the cache entry first means a later getOrCreate builds a fresh profile; the
        // result is true when the file was already absent or was deleted.
        cache.remove(npcId);
        File f = new File(folder, npcId + ".yml");
        return !f.exists() || f.delete();
    }
}
