/*
 * Records each player's most recent NPC id with a timestamp and returns it only while it is
 * younger than the TTL. Expired entries are dropped lazily when they are read, not by a timer, so
 * memory holds them until a get or clear.
 */
package de.branotor.progressionquest.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a short-lived "last NPC talked to" context per player.
 */
public final class TalkContextManager {

    private final long ttlMs;
    private final Map<UUID, TalkCtx> last = new ConcurrentHashMap<>();

    public TalkContextManager(long ttlMs) {
        // The TTL is floored at one second, so 0 or a negative value becomes 1000 ms.
        this.ttlMs = Math.max(1000L, ttlMs);
    }

    public void set(UUID playerId, int npcId) {
        // Null players and non-positive ids are ignored, which leaves any earlier entry in place.
        if (playerId == null || npcId <= 0) return;
        last.put(playerId, new TalkCtx(npcId, System.currentTimeMillis()));
    }

    public Integer get(UUID playerId) {
        if (playerId == null) return null;
        TalkCtx ctx = last.get(playerId);
        if (ctx == null) return null;
        long age = System.currentTimeMillis() - ctx.timestampMs;
        // Example: with a ttl of 5000, an id set at t=0 is still returned at t=5000; at t=5001 it
        // is removed and null is returned.
        if (age > ttlMs) {
            last.remove(playerId);
            return null;
        }
        return ctx.npcId;
    }

    public void clear(UUID playerId) {
        if (playerId == null) return;
        last.remove(playerId);
    }

    public void clearAll() {
        last.clear();
    }

    private static final class TalkCtx {
        final int npcId;
        final long timestampMs;

        TalkCtx(int npcId, long timestampMs) {
            this.npcId = npcId;
            this.timestampMs = timestampMs;
        }
    }
}
