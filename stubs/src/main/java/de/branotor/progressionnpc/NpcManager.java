// Stand-in for ProgressionNPC's NpcManager: the methods ProgressionNpcBridge looks up. It keeps its NPCs in memory
// and spawns one stand-in entity per NPC, tagged with progressionnpc:npc_id.
package de.branotor.progressionnpc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class NpcManager {

    private static final NamespacedKey NPC_ID = new NamespacedKey("progressionnpc", "npc_id");

    private final Map<Integer, NpcData> npcs = new TreeMap<>();
    private final Map<Integer, NpcEntity> spawned = new HashMap<>();
    private int nextId = 1;

    public NpcData createNpc(String name, Location location) {
        NpcData npc = new NpcData(nextId++, name, location);
        npcs.put(npc.getId(), npc);
        spawnNpc(npc.getId());
        return npc;
    }

    public Collection<NpcData> all() {
        return new ArrayList<>(npcs.values());
    }

    public Optional<NpcData> get(int id) {
        return Optional.ofNullable(npcs.get(id));
    }

    public void saveNpc(NpcData npc) {
        npcs.put(npc.getId(), npc);
    }

    public void setLook(int id, boolean look) {
        npc(id).look = look;
    }

    public void updateAnimations(int id, boolean animations) {
        npc(id).animations = animations;
    }

    public void teleportNpcToPlayer(int id, Location location) {
        npc(id).location = location;
        spawnNpc(id);
    }

    public boolean isNpc(Entity entity) {
        return getNpcId(entity).isPresent();
    }

    public Optional<Integer> getNpcId(Entity entity) {
        return Optional.ofNullable(entity.getPersistentDataContainer().get(NPC_ID, PersistentDataType.INTEGER));
    }

    public void removeNpc(int id) {
        npc(id);
        spawned.remove(id);
        npcs.remove(id);
    }

    /** Spawns the NPC's entity anew where the NPC stands. */
    public void spawnNpc(int id) {
        NpcData npc = npc(id);
        NpcEntity entity = new NpcEntity(npc.location);
        entity.getPersistentDataContainer().set(NPC_ID, PersistentDataType.INTEGER, id);
        spawned.put(id, entity);
    }

    public Optional<Entity> getSpawnedEntity(int id) {
        return Optional.ofNullable(spawned.get(id));
    }

    public void despawnAll() {
        spawned.clear();
    }

    /** The NPCs are kept in memory: there is nothing to load. */
    public void loadAll() {}

    public void spawnAll() {
        npcs.keySet().forEach(this::spawnNpc);
    }

    /** Looking at players and animations run nowhere here: nothing to start. */
    public void startTasks() {}

    private NpcData npc(int id) {
        NpcData npc = npcs.get(id);
        if (npc == null) throw new IllegalArgumentException("Unknown NPC " + id);
        return npc;
    }

    public static final class NpcData {

        private final int id;
        private String name;
        private Location location;
        private boolean look;
        private boolean animations;

        NpcData(int id, String name, Location location) {
            this.id = id;
            this.name = name;
            this.location = location;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Location getLocation() {
            return location;
        }

        public boolean isLook() {
            return look;
        }

        public boolean isAnimations() {
            return animations;
        }
    }

    /** The stand-in entity of a spawned NPC. */
    public static final class NpcEntity implements Entity {

        private final Location location;
        private final PersistentDataContainer data = new PersistentDataContainer();

        NpcEntity(Location location) {
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return data;
        }

        /** The name stands in NpcData; the console shows no name tags. */
        @Override
        public void setCustomName(String name) {}

        /**
         * Ignores the flag; in Bukkit this sets whether the entity's custom name is shown.
         */
        @Override
        public void setCustomNameVisible(boolean visible) {}
    }
}
