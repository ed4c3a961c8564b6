/*
 * Plugin entry point that builds the plugin's shared services and wires them into the server.
 * onEnable creates them in dependency order: config, message helper, NPC bridge, NPC profile and
 * quest stores (loaded from disk), the player quest store and the quest service that wraps it,
 * chat/selection/talk-context managers, the pv command, three event listeners, and two providers
 * registered with the Bukkit services manager. Other classes reach the shared instances through
 * the getters on this class. onDisable unregisters the providers, then saves the three stores.
 */
package de.branotor.progressionquest;

import de.branotor.progressionapi.quest.QuestInfoProvider;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionquest.api.ProgressionQuestQuestInfoProviderApi;
import de.branotor.progressionquest.command.PvCommand;
import de.branotor.progressionquest.config.ConfigManager;
import de.branotor.progressionquest.gameplay.PlayerQuestStore;
import de.branotor.progressionquest.gameplay.QuestService;
import de.branotor.progressionquest.hook.ProgressionNpcBridge;
import de.branotor.progressionquest.listener.ChatInputListener;
import de.branotor.progressionquest.listener.NpcInteractListener;
import de.branotor.progressionquest.listener.TalkSignListener;
import de.branotor.progressionquest.selection.SelectionManager;
import de.branotor.progressionquest.session.ChatSessionManager;
import de.branotor.progressionquest.session.TalkContextManager;
import de.branotor.progressionquest.storage.NpcProfileStore;
import de.branotor.progressionquest.storage.QuestStore;
import de.branotor.progressionquest.tutorial.ProgressionQuestTutorialProviderApi;
import de.branotor.progressionquest.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    /**
     * These fields stay null until onEnable assigns them, and the getters below return them as
     * they are, so any caller running before onEnable sees null.
     */
    private ConfigManager configManager;
    private ProgressionNpcBridge npcBridge;
    private NpcProfileStore npcProfiles;
    private QuestStore questStore;
    private PlayerQuestStore playerQuestStore;
    private QuestService questService;
    private ChatSessionManager chatSessions;
    private TalkContextManager talkContext;
    private TalkSignListener talkSignListener;
    private SelectionManager selectionManager;
    private TutorialProvider tutorialProvider;

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ProgressionNpcBridge getNpcBridge() {
        return npcBridge;
    }

    public NpcProfileStore getNpcProfiles() {
        return npcProfiles;
    }

    public QuestStore getQuestStore() {
        return questStore;
    }

    public PlayerQuestStore getPlayerQuestStore() {
        return playerQuestStore;
    }

    public QuestService getQuestService() {
        return questService;
    }

    public ChatSessionManager getChatSessions() {
        return chatSessions;
    }

    public TalkContextManager getTalkContext() {
        return talkContext;
    }

    public TalkContextManager getTalkContextManager() {
        return talkContext;
    }

    public TalkSignListener getTalkSignListener() {
        return talkSignListener;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so the config reads further
        // down find a file on first start.
        saveDefaultConfig();

        configManager = new ConfigManager(this);
        configManager.init();

        Msg.init(this);

        npcBridge = new ProgressionNpcBridge(this);
        npcBridge.detect();

        npcProfiles = new NpcProfileStore(this);
        npcProfiles.loadAll();

        questStore = new QuestStore(this);
        questStore.loadAll();

        playerQuestStore = new PlayerQuestStore(this);

        // The quest service is handed the player quest store directly, so that store must already
        // exist at this point.
        questService = new QuestService(this, playerQuestStore);

        chatSessions = new ChatSessionManager();
        selectionManager = new SelectionManager();
        // The TTL is looked up in order: the key in configManager.settings(), then the same key in
        // config.yml, then 60; any exception keeps 60. For example, context_ttl_seconds: 90 yields
        // 90 * 1000 = 90000 ms for TalkContextManager.
        long ttlSec = 60L;
        try {
            ttlSec = configManager.settings().getLong("settings.talk.context_ttl_seconds",
                    getConfig().getLong("settings.talk.context_ttl_seconds", 60L));
        } catch (Exception ignored) {}
        talkContext = new TalkContextManager(ttlSec * 1000L);

        PvCommand pv = new PvCommand(this);
        // getCommand returns null when "pv" is not declared in plugin.yml; in that case command
        // wiring is skipped instead of failing enable.
        if (getCommand("pv") != null) {
            getCommand("pv").setExecutor(pv);
            getCommand("pv").setTabCompleter(pv);
        }

        Bukkit.getPluginManager().registerEvents(new ChatInputListener(this), this);
        Bukkit.getPluginManager().registerEvents(new NpcInteractListener(this), this);
        // Only this listener is kept in a field, so getTalkSignListener returns the same instance
        // that receives events; the other two listeners are not reachable afterwards.
        talkSignListener = new TalkSignListener(this);
        Bukkit.getPluginManager().registerEvents(talkSignListener, this);
        

        tutorialProvider = new ProgressionQuestTutorialProviderApi();
        // Registration at Normal priority lets other plugins fetch these providers through the
        // services manager; both are tied to this plugin, so unregisterAll in onDisable removes
        // them.
        Bukkit.getServicesManager().register(TutorialProvider.class, tutorialProvider, this, ServicePriority.Normal);
        Bukkit.getServicesManager().register(QuestInfoProvider.class, new ProgressionQuestQuestInfoProviderApi(this), this, ServicePriority.Normal);
        getLogger().info("ProgressionQuest enabled");
    }

    @Override
    public void onDisable() {
        // Providers are withdrawn first, and each save sits in its own try, so one failing store
        // still lets the others save. Exceptions are dropped silently, which also covers a null
        // store left behind when onEnable stopped early.
        try { Bukkit.getServicesManager().unregisterAll(this); } catch (Exception ignored) {}

        try { npcProfiles.saveAll(); } catch (Exception ignored) {}
        try { questStore.saveAll(); } catch (Exception ignored) {}
        try { playerQuestStore.saveAll(); } catch (Exception ignored) {}
        getLogger().info("ProgressionQuest disabled");
    }
}
