package de.branotor.progressionquest.session;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ChatSessionManager {

    public enum SessionType {
        EDIT_DIALOGUE_LINE,
        EDIT_QUEST_FIELD,
        EDIT_QUEST_XP,
        EDIT_QUEST_ITEM,
        EDIT_QUEST_COINS
    }

    public static final class Session {
        public final SessionType type;
        public final int npcId;
        public final int textId;
        public final int questId;
        public final String questField;

        private Session(SessionType type, int npcId, int textId, int questId, String questField) {
            this.type = type;
            this.npcId = npcId;
            this.textId = textId;
            this.questId = questId;
            this.questField = questField;
        }

        public static Session editDialogue(int npcId, int textId) {
            return new Session(SessionType.EDIT_DIALOGUE_LINE, npcId, textId, 0, null);
        }

        public static Session editQuestField(int questId, String field) {
            return new Session(SessionType.EDIT_QUEST_FIELD, 0, 0, questId, field);
        }

        public static Session editQuestXp(int questId) {
            return new Session(SessionType.EDIT_QUEST_XP, 0, 0, questId, null);
        }

        public static Session editQuestItem(int questId) {
            return new Session(SessionType.EDIT_QUEST_ITEM, 0, 0, questId, null);
        }

        public static Session editQuestCoins(int questId) {
            return new Session(SessionType.EDIT_QUEST_COINS, 0, 0, questId, null);
        }
    }

    private final java.util.Map<java.util.UUID, Session> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    public void set(java.util.UUID playerId, Session session) {
        sessions.put(playerId, session);
    }

    public Session get(java.util.UUID playerId) {
        return sessions.get(playerId);
    }

    public void clear(java.util.UUID playerId) {
        sessions.remove(playerId);
    }

    public void clearAll() {
        sessions.clear();
    }

    public boolean has(java.util.UUID playerId) {
        return sessions.containsKey(playerId);
    }
}
