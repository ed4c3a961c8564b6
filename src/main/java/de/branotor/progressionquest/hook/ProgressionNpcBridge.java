/*
 * Drives the ProgressionNPC plugin's NPC manager through reflection, so NPCs can be created,
 * listed, renamed, removed, moved, configured and identified without a compile-time dependency.
 * detect() must run first. It fetches the manager from the plugin instance, binds the required
 * methods by exact signature and the optional ones where present, then sets available. The
 * operations use the manager only while available is set and turn reflection failures into false
 * or empty. Several fall back to console "pnpc" commands, and entity lookup falls back to the
 * entity's persistent data.
 */
package de.branotor.progressionquest.hook;

import de.branotor.progressionquest.Main;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Soft Bridge to ProgressionNPC (no compile-time dependency).
 *
 * Strategy:
 * - Access ProgressionNpc's NpcManager via reflection from the plugin instance returned by Bukkit plugin manager.
 * - Fall back to ProgressionNPC console commands or the entity PDC where reflection fails.
 */
public final class ProgressionNpcBridge {

    /**
     * Used for its logger.
     */
    private final Main plugin;
    /**
     * Set true only at the end of a detect() run in which every required method was bound.
     */
    private boolean available;

    /**
     * detect() stores this only after confirming it is an instance of the ProgressionNPC main
     * class.
     */
    private Object npcMain; // ProgressionNpc plugin instance
    private Object npcManager; // NpcManager instance

    /**
     * Required methods are bound by exact public signature; a missing one makes detect() throw
     * into its catch and leaves the bridge unavailable.
     */
    private Method mCreateNpc;
    private Method mAll;
    private Method mSetLook;
    private Method mUpdateAnimations;
    private Method mTeleportNpcToPlayer;
    private Method mIsNpc;
    private Method mGetNpcId;
    /**
     * Optional methods stay null when absent; callers check them before use and either fall back
     * to a command or skip the step.
     */
    private Method mRemoveNpc; // optional
    private Method mSpawnNpc; // optional
    private Method mGet; // optional: Optional<NpcData> get(int)
    private Method mSaveNpc; // optional: saveNpc(NpcData)
    private Method mGetSpawnedEntity; // optional: Optional<Entity> getSpawnedEntity(int)

    public ProgressionNpcBridge(Main plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Only the manager references and optional methods are reset here; the required method fields
     * are overwritten on each successful run and are otherwise guarded by available.
     */
    public void detect() {
        available = false;
        npcMain = null;
        npcManager = null;

        mRemoveNpc = null;
        mSpawnNpc = null;
        mGet = null;
        mSaveNpc = null;
        mGetSpawnedEntity = null;

        try {
            Plugin p = Bukkit.getPluginManager().getPlugin("ProgressionNPC");
            // A missing or disabled ProgressionNPC ends detection before any class lookup.
            if (p == null || !p.isEnabled()) {
                plugin.getLogger().warning("ProgressionNPC not found/enabled -> NPC features limited.");
                return;
            }

            // If this class cannot be loaded, the ClassNotFoundException reaches the outer catch
            // and its message is logged.
            Class<?> mainClazz = Class.forName("de.branotor.progressionnpc.Main");
            if (!mainClazz.isInstance(p)) {
                plugin.getLogger().warning("ProgressionNPC main class mismatch -> NPC features limited.");
                return;
            }

            npcMain = p;

            // A null manager stops detection before any method binding.
            Method mGetNpcManager = mainClazz.getMethod("getNpcManager");
            npcManager = mGetNpcManager.invoke(npcMain);
            if (npcManager == null) {
                plugin.getLogger().warning("ProgressionNPC NpcManager null -> NPC features limited.");
                return;
            }

            Class<?> mgrClazz = npcManager.getClass();

            // getMethod matches parameter types exactly, so setLook, for example, must take a
            // primitive int and boolean, not Integer and Boolean.
            mCreateNpc = mgrClazz.getMethod("createNpc", String.class, Location.class);
            mAll = mgrClazz.getMethod("all");
            mSetLook = mgrClazz.getMethod("setLook", int.class, boolean.class);
            mUpdateAnimations = mgrClazz.getMethod("updateAnimations", int.class, boolean.class);
            mTeleportNpcToPlayer = mgrClazz.getMethod("teleportNpcToPlayer", int.class, Location.class);

            mIsNpc = mgrClazz.getMethod("isNpc", Entity.class);
            mGetNpcId = mgrClazz.getMethod("getNpcId", Entity.class);

            // Optional methods; missing ones are left null
            try {
                mRemoveNpc = mgrClazz.getMethod("removeNpc", int.class);
            } catch (Exception ignored) {
                mRemoveNpc = null;
            }
            try {
                mSpawnNpc = mgrClazz.getMethod("spawnNpc", int.class);
            } catch (Exception ignored) {
                mSpawnNpc = null;
            }

        try {
            mGet = mgrClazz.getMethod("get", int.class);
        } catch (Exception ignored) {
            mGet = null;
        }
        try {
            // pick the first single-argument saveNpc overload
            for (Method m : mgrClazz.getMethods()) {
                // getMethods() order is not defined, so with several one-argument overloads the
                // bound one is not fixed; renameNpc passes it the object returned inside get()'s
                // Optional.
                if (!m.getName().equals("saveNpc")) continue;
                if (m.getParameterCount() != 1) continue;
                mSaveNpc = m;
                break;
            }
        } catch (Exception ignored) {
            mSaveNpc = null;
        }
        try {
            mGetSpawnedEntity = mgrClazz.getMethod("getSpawnedEntity", int.class);
        } catch (Exception ignored) {
            mGetSpawnedEntity = null;
        }

        // Reached only when every required lookup succeeded; the optional methods may still be
        // null.
        available = true;
            plugin.getLogger().info("ProgressionNPC bridge enabled");

        } catch (Exception ex) {
            // Catches lookup and invocation failures alike and appends the exception message to
            // the warning.
            available = false;
            plugin.getLogger().warning("ProgressionNPC bridge failed -> NPC features limited. Reason: " + ex.getMessage());
        }
    }

    /**
     * Trigger a refresh of ProgressionNPC data (despawn/load/spawn).
     *
     * <p>First tries to call ProgressionNPC's internal {@code NpcManager} methods via reflection.
     * If that fails, falls back to dispatching the ProgressionNPC command {@code pnpc reload}.</p>
     *
     * @return true if a refresh was requested successfully
     */
    public boolean reloadNpcs() {
        try {
            // The reflection path needs available; when it is false, the console command runs
            // instead.
            if (available && npcManager != null) {
                Method mDespawnAll = npcManager.getClass().getMethod("despawnAll");
                Method mLoadAll = npcManager.getClass().getMethod("loadAll");
                // All four lookups happen before any call, so a missing method falls back without
                // touching the manager; a failure part-way through also falls back after the
                // earlier calls have already run.
                Method mSpawnAll = npcManager.getClass().getMethod("spawnAll");
                Method mStartTasks = npcManager.getClass().getMethod("startTasks");

                mDespawnAll.invoke(npcManager);
                mLoadAll.invoke(npcManager);
                mSpawnAll.invoke(npcManager);
                mStartTasks.invoke(npcManager);
                return true;
            }
        } catch (Exception ignored) {
            // fallback below
        }

        return dispatchPnPcReload();
    }

    private boolean dispatchPnPcReload() {
        try {
            // Bukkit returns false when no matching command is registered, and an exception thrown
            // by the command is also turned into false.
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pnpc reload");
        } catch (Exception ignored) {
            return false;
        }
    }

    public Optional<Integer> createNpc(Player creator, String name) {
        if (!available) return Optional.empty();
        try {
            // The NPC is placed at the creator's current location; a null creator throws inside
            // the try and yields empty.
            Object npcData = mCreateNpc.invoke(npcManager, name, creator.getLocation());
            if (npcData == null) return Optional.empty();

            Method mGetId = npcData.getClass().getMethod("getId");
            Object idObj = mGetId.invoke(npcData);
            // Only a positive Integer id counts as created, so an id of 0 or below returns empty.
            if (idObj instanceof Integer id && id > 0) return Optional.of(id);
            return Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public boolean removeNpc(int npcId) {
        if (!available) return false;
        try {
            // True means the call returned without exception; if it throws, or the method is
            // absent, the console command is tried instead.
            if (mRemoveNpc != null) {
                mRemoveNpc.invoke(npcManager, npcId);
                return true;
            }
        } catch (Exception ignored) {
        }

        // Fallback: try command
        try {
            // For example, npcId 7 dispatches "pnpc npc remove 7".
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pnpc npc remove " + npcId);
        } catch (Exception ignored) {
        }
        return false;
    }

    public List<String> listNpcsSimple() {
        List<String> out = new ArrayList<>();
        if (!available) return out;
        try {
            // Each entry has the form id|name, e.g. "3|Guard". An entry whose getters fail or
            // whose id is null is skipped alone, while a failing all() or a non-Collection result
            // leaves the list empty.
            Object colObj = mAll.invoke(npcManager);
            if (!(colObj instanceof Collection<?> col)) return out;
            for (Object npcData : col) {
                try {
                    Method mGetId = npcData.getClass().getMethod("getId");
                    Method mGetName = npcData.getClass().getMethod("getName");
                    int id = (Integer) mGetId.invoke(npcData);
                    String name = String.valueOf(mGetName.invoke(npcData));
                    out.add(id + "|" + name);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    public boolean setLook(int npcId, boolean enabled) {
        if (!available) return false;
        try {
            // The manager's return value is ignored; true only means no exception was thrown.
            // setAnimations and tpHere follow the same rule.
            mSetLook.invoke(npcManager, npcId, enabled);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setAnimations(int npcId, boolean enabled) {
        if (!available) return false;
        try {
            mUpdateAnimations.invoke(npcManager, npcId, enabled);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean tpHere(int npcId, Player player) {
        if (!available) return false;
        try {
            // The NPC moves to the player's current location; a null player throws inside the try
            // and returns false.
            mTeleportNpcToPlayer.invoke(npcManager, npcId, player.getLocation());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rename an NPC.
     * <p>First tries a direct ProgressionNPC update (get -> setName -> save), sets the custom name on the
     * spawned entity and respawns it (optional); otherwise falls back to the {@code pnpc name edit} command.</p>
     *
     * @return true if a rename was applied
     */
    public boolean renameNpc(int npcId, String newName) {
        if (!available) return false;
        // Null or blank names are rejected before any reflection or command.
        if (newName == null || newName.isBlank()) return false;

        try {
            // Preferred: update NPC data directly so the rename is picked up by the NPC system.
            if (mGet != null && mSaveNpc != null) {
                Object opt = mGet.invoke(npcManager, npcId);
                if (opt instanceof Optional<?> o && o.isPresent()) {
                    Object npcData = o.get();
                    Method mSetName = npcData.getClass().getMethod("setName", String.class);
                    mSetName.invoke(npcData, newName);
                    // The data is saved before the entity is touched, so if the spawned-entity
                    // lookup then throws, the outer catch still dispatches the rename command as
                    // well.
                    mSaveNpc.invoke(npcManager, npcData);

                    // Also update the spawned entity's custom name immediately (best-effort).
                    if (mGetSpawnedEntity != null) {
                        Object entOpt = mGetSpawnedEntity.invoke(npcManager, npcId);
                        if (entOpt instanceof Optional<?> eo && eo.isPresent()) {
                            Object entObj = eo.get();
                            if (entObj instanceof Entity ent) {
                                // The visible name gets a yellow colour prefix, and name display
                                // is switched on for the entity.
                                ent.setCustomName(ChatColor.YELLOW + newName);
                                ent.setCustomNameVisible(true);
                            }
                        }
                    }

                    // Optional: respawn to refresh appearance.
                    try {
                        // A failing respawn is ignored, and the rename still reports true.
                        if (mSpawnNpc != null) mSpawnNpc.invoke(npcManager, npcId);
                    } catch (Exception ignored) {}

                    return true;
                }
            }
        } catch (Exception ignored) {
            // fall through to command fallback
        }

        // Fallback: try command (best-effort)
        try {
            // The name is appended unquoted, e.g. id 5 and "Town Guard" give "pnpc name edit 5
            // Town Guard"; how the spaces are parsed is up to the command.
            String cmd = "pnpc name edit " + npcId + " " + newName;
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        } catch (Exception ignored) {
            return false;
        }
    }

    public Optional<Integer> getNpcIdFromEntity(Entity e) {
        if (e == null) return Optional.empty();
        // The manager is asked only when available; isNpc must return true and getNpcId must
        // return an Optional holding an Integer.
        if (available) {
            try {
                Object isNpcObj = mIsNpc.invoke(npcManager, e);
                if (isNpcObj instanceof Boolean b && b) {
                    Object opt = mGetNpcId.invoke(npcManager, e);
                    if (opt instanceof Optional<?> o && o.isPresent()) {
                        Object v = o.get();
                        if (v instanceof Integer id) return Optional.of(id);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Fallback: direct PDC read (ProgressionNPC npc_id)
        try {
            // Runs whenever the manager gave no id, including when the bridge is unavailable; an
            // absent integer under progressionnpc:npc_id gives empty.
            NamespacedKey key = new NamespacedKey("progressionnpc", "npc_id");
            Integer id = e.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
            return Optional.ofNullable(id);
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }
}
