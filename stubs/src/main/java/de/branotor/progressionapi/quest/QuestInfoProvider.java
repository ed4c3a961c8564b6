// Stand-in for ProgressionAPI's QuestInfoProvider: read-only quests, offered as a service.
package de.branotor.progressionapi.quest;

import java.util.List;

public interface QuestInfoProvider {

    String getProviderId();

    String getProviderName();

    List<QuestInfo> listQuests();

    QuestInfo getQuest(int questId);

    List<QuestInfo> getQuestsForNpc(int npcId);
}
