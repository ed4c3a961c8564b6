/*
 * Keeps each player's quest state in a YAML file named after the player's UUID under the players
 * folder, backed by a per-UUID in-memory copy. Every read goes through load, which fills the cache
 * on first use; every change is made on that copy and saved straight away, so the file follows
 * each change. The active and completed sections map quest ids to true, and visited_npcs maps
 * quest ids to lists of NPC ids.
 */
package de.branotor.progressionquest.gameplay;

import de.branotor.progressionquest.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerQuestStore {
    private final Main plugin;
    private final File folder;
    /**
     * Holds one configuration per player once loaded; entries stay until clearCache, after which
     * the next access re-reads the file.
     */
    private final Map<UUID, YamlConfiguration> cache = new ConcurrentHashMap<>();


    public PlayerQuestStore(Main plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "players");
    }

    private File file(UUID uuid) {
        return new File(folder, uuid.toString() + ".yml");
    }

    private YamlConfiguration load(UUID uuid) {
        // The three sections are seeded as empty maps when missing; nothing is written to disk
        // here.
        cache.computeIfAbsent(uuid, u -> {
            if (!folder.exists()) folder.mkdirs();
            File f = file(u);
            YamlConfiguration c = f.exists() ? YamlConfiguration.loadConfiguration(f) : new YamlConfiguration();
            if (c.get("active") == null) c.set("active", new LinkedHashMap<>());
            if (c.get("completed") == null) c.set("completed", new LinkedHashMap<>());
            if (c.get("visited_npcs") == null) c.set("visited_npcs", new LinkedHashMap<>());
            return c;
        });
        return cache.get(uuid);
    }

    public void save(UUID uuid) {
        if (!folder.exists()) folder.mkdirs();
        YamlConfiguration c = cache.get(uuid);
        // Only players already loaded through this store can be saved; an unknown UUID is skipped
        // without creating a file.
        if (c == null) return;
        try {
            c.save(file(uuid));
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save player quest data for " + uuid + ": " + e.getMessage());
        }
    }

    public void saveAll() {
        for (UUID u : new ArrayList<>(cache.keySet())) {
            save(u);
        }
    }

    public void clearCache() {
        cache.clear();
    }

    public boolean isActive(UUID uuid, int questId) {
        YamlConfiguration c = load(uuid);
        return c.getBoolean("active." + questId, false);
    }

    public void setActive(UUID uuid, int questId, boolean active) {
        YamlConfiguration c = load(uuid);
        if (active) {
            // The quest id becomes a child key under the section, as in active.12.
            c.set("active." + questId, true);
            // Beim Starten: Fortschritt (besuchte NPCs) zurücksetzen
            c.set("visited_npcs." + questId, new ArrayList<>());
        } else {
            // Setting null removes both keys, so a stopped quest leaves no active flag and no
            // visited list; its completed flag is untouched.
            c.set("active." + questId, null);
            c.set("visited_npcs." + questId, null);
        }
        save(uuid);
    }

    public boolean isCompleted(UUID uuid, int questId) {
        YamlConfiguration c = load(uuid);
        return c.getBoolean("completed." + questId, false);
    }

    public void setCompleted(UUID uuid, int questId, boolean completed) {
        YamlConfiguration c = load(uuid);
        if (completed) {
            c.set("completed." + questId, true);
        } else {
            c.set("completed." + questId, null);
        }
        save(uuid);
    }

    public List<Integer> getVisitedNpcs(UUID uuid, int questId) {
        YamlConfiguration c = load(uuid);
        List<Integer> list = c.getIntegerList("visited_npcs." + questId);
        if (list == null) return List.of();

        // Drops nulls, ids of zero or below and duplicates, then sorts, so stored [3, 0, 3, 1]
        // reads as [1, 3].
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
     * Returns true only when the list changed: with [2, 5] stored, adding 3 saves [2, 3, 5] and
     * returns true, while adding 5 again returns false without saving.
     */
    public boolean addVisitedNpc(UUID uuid, int questId, int npcId) {
        if (npcId <= 0) return false;
        YamlConfiguration c = load(uuid);
        List<Integer> current = c.getIntegerList("visited_npcs." + questId);
        if (current == null) current = new ArrayList<>();
        if (current.contains(npcId)) return false;
        current.add(npcId);
        Collections.sort(current);
        c.set("visited_npcs." + questId, current);
        save(uuid);
        return true;
    }

    public void clearVisitedNpcs(UUID uuid, int questId) {
        YamlConfiguration c = load(uuid);
        // Leaves an empty list in place, unlike setActive with false, which removes the entry.
        c.set("visited_npcs." + questId, new ArrayList<>());
        save(uuid);
    }


    public List<Integer> listActive(UUID uuid) {
        YamlConfiguration c = load(uuid);
        return listIds(c.getConfigurationSection("active"));
    }

    public List<Integer> listCompleted(UUID uuid) {
        YamlConfiguration c = load(uuid);
        return listIds(c.getConfigurationSection("completed"));
    }

    private List<Integer> listIds(ConfigurationSection sec) {
        if (sec == null) return List.of();
        List<Integer> out = new ArrayList<>();
        for (String k : sec.getKeys(false)) {
            try {
                // Only keys whose value is true and that parse as an integer are listed, and the
                // result is sorted, so keys 7, 2 and x all set to true give [2, 7].
                if (sec.getBoolean(k, false)) out.add(Integer.parseInt(k));
            } catch (Exception ignored) {}
        }
        Collections.sort(out);
        return out;
    }
}
