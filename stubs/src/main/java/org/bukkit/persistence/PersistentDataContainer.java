// Stand-in for Paper's org.bukkit.persistence.PersistentDataContainer: typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer implements Cloneable {

    private HashMap<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        // A value stored under another type gives null here, unlike Paper, which throws
        // IllegalArgumentException.
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PersistentDataContainer clone() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values = (HashMap<NamespacedKey, Object>) values.clone();
        return copy;
    }
}
