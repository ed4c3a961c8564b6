// Stand-in for the ProgressionNPC plugin: the plugin ProgressionQuest's ProgressionNpcBridge reaches by reflection.
package de.branotor.progressionnpc;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private NpcManager npcManager;

    @Override
    public void onEnable() {
        npcManager = new NpcManager();
    }

    public NpcManager getNpcManager() {
        return npcManager;
    }
}
