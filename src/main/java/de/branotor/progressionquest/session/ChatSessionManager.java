/*
 * Tracks, per player UUID, one pending chat-input session that says which NPC dialogue line or
 * quest value the player's next chat message should edit. Session is an immutable record built
 * only through its factory methods, and fields that don't apply to a type are left at 0 or null.
 * Setting a session replaces any earlier one for that player, and clear removes it. The backing
 * map is concurrent, so calls from different threads do not corrupt it.
 */
package de.branotor.progressionquest.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

        /**
         * Dialogue sessions carry npcId and textId, and questId stays 0.
         */
        public static Session editDialogue(int npcId, int textId) {
            return new Session(SessionType.EDIT_DIALOGUE_LINE, npcId, textId, 0, null);
        }

        /**
         * Only this type carries questField; npcId and textId are 0.
         */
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

    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();

    public void set(UUID playerId, Session session) {
        sessions.put(playerId, session);
    }

    /**
     * Returns null when the player has no pending session.
     */
    public Session get(UUID playerId) {
        return sessions.get(playerId);
    }

    public void clear(UUID playerId) {
        sessions.remove(playerId);
    }

    public void clearAll() {
        sessions.clear();
    }

    public boolean has(UUID playerId) {
        return sessions.containsKey(playerId);
    }
}
