/*
 * Turns quest YAML files held by the quest store into QuestInfo objects for the QuestInfoProvider
 * interface. Every public lookup goes through build, which reads the store again on each call.
 * listQuests returns all quests in ascending store-id order, and getQuestsForNpc filters them by
 * NPC and sorts by QuestInfo id. Ids the store no longer holds are skipped.
 */
package de.branotor.progressionquest.api;

import de.branotor.progressionapi.quest.QuestInfo;
import de.branotor.progressionapi.quest.QuestInfoProvider;
import de.branotor.progressionquest.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Read-only quest info provider. Exposes quests to other plugins without handing out YamlConfiguration.
 */
public final class ProgressionQuestInfoProviderApi implements QuestInfoProvider {

    private final Main plugin;

    public ProgressionQuestInfoProviderApi(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getProviderId() {
        return "progressionquest";
    }

    @Override
    public String getProviderName() {
        return "ProgressionQuest";
    }

    @Override
    public List<QuestInfo> listQuests() {
        // Sorting a copy leaves the collection from listQuestIds untouched; ids {12, 3, 7} come
        // out as 3, 7, 12.
        List<Integer> ids = new ArrayList<>(plugin.getQuestStore().listQuestIds());
        Collections.sort(ids);

        List<QuestInfo> out = new ArrayList<>();
        for (int id : ids) {
            QuestInfo qi = build(id);
            // build returns null when the store has no quest for the id, so such ids are dropped.
            if (qi != null) out.add(qi);
        }
        return out;
    }

    @Override
    public QuestInfo getQuest(int questId) {
        // Returns null for an unknown id.
        return build(questId);
    }

    @Override
    public List<QuestInfo> getQuestsForNpc(int npcId) {
        // Non-positive ids return an empty immutable list; this also means the -1 default for a
        // quest without npcId never matches.
        if (npcId <= 0) return List.of();
        List<QuestInfo> out = new ArrayList<>();
        for (int id : plugin.getQuestStore().listQuestIds()) {
            QuestInfo qi = build(id);
            if (qi == null) continue;
            if (qi.getNpcId() == npcId) out.add(qi);
        }
        // Sorted by the id inside QuestInfo, which comes from the YAML "id" key and can differ
        // from the store id.
        out.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
        return out;
    }

    private QuestInfo build(int questId) {
        YamlConfiguration q = plugin.getQuestStore().get(questId).orElse(null);
        if (q == null) return null;

        // The YAML "id" wins; without it the store id is used.
        int id = q.getInt("id", questId);
        String name = q.getString("name", "Quest");
        int npcId = q.getInt("npcId", -1);

        boolean active = q.getBoolean("active", false);
        boolean repeatable = q.getBoolean("repeatable", false);

        long cooldownSeconds = 0L;
        try { cooldownSeconds = q.getLong("cooldown_seconds", 0L); } catch (Exception ignored) {}
        // A negative cooldown is clamped, so -30 becomes 0.
        if (cooldownSeconds < 0) cooldownSeconds = 0L;

        List<Integer> requires = q.getIntegerList("requires_completed");
        if (requires == null) requires = List.of();
        List<Integer> reqClean = new ArrayList<>();
        for (Integer i : requires) {
            // Nulls, non-positive ids and repeats are dropped, keeping first occurrences; [5, 0,
            // 2, 5, -1] becomes [5, 2], then [2, 5] after sorting.
            if (i != null && i > 0 && !reqClean.contains(i)) reqClean.add(i);
        }
        Collections.sort(reqClean);

        String objective = q.getString("task", "");
        String rewards = q.getString("loot", "");

        int rewardXp = q.getInt("rewards.xp", 0);
        int rewardCoins = q.getInt("rewards.coins", 0);

        List<Map<String, Object>> itemsOut = new ArrayList<>();
        Object raw = q.get("rewards.items");
        // Only a list is read, and only its map entries; other elements are ignored. Keys become
        // strings via String.valueOf and null keys are skipped, while values are passed on as they
        // are.
        if (raw instanceof List<?> l) {
            for (Object o : l) {
                if (o instanceof Map<?, ?> m) {
                    Map<String, Object> mm = new HashMap<>();
                    for (Map.Entry<?, ?> e : m.entrySet()) {
                        if (e.getKey() == null) continue;
                        mm.put(String.valueOf(e.getKey()), e.getValue());
                    }
                    itemsOut.add(mm);
                }
            }
        }

        return new QuestInfo(
                id, name, npcId, active, repeatable, cooldownSeconds, reqClean, objective, rewards, rewardXp, rewardCoins, itemsOut
        );
    }
}
