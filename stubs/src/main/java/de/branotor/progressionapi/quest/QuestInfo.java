// Stand-in for ProgressionAPI's QuestInfo: a quest as other plugins see it, with the members ProgressionQuest calls.
package de.branotor.progressionapi.quest;

import java.util.List;
import java.util.Map;

public record QuestInfo(int id, String name, int npcId, boolean active, boolean repeatable, long cooldownSeconds,
                        List<Integer> requiresCompleted, String objective, String rewards, int rewardXp, int rewardCoins,
                        List<Map<String, Object>> rewardItems) {

    public int getId() {
        return id;
    }

    public int getNpcId() {
        return npcId;
    }
}
