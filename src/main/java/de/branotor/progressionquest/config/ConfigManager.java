/*
 * Sets up the plugin data folder, copies six bundled YAML files and several template files into it
 * when they are not already there, and then loads the six YAML files into memory. init must run
 * once before anything else: it assigns the File fields that reload reads, and the six getters
 * return null until the first reload. Later reload calls re-read the files and swap in new
 * configuration objects, so a reference taken from a getter before a reload keeps the old values.
 */
package de.branotor.progressionquest.config;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {
    private final JavaPlugin plugin;

    /**
     * Each File is set by init as a direct child of the data folder and is what reload reads.
     */
    private File settingsFile;
    private File colorsFile;
    private File uiFile;
    private File messagesFile;
    private File questbookFile;
    private File minecartsFile;

    private YamlConfiguration settings;
    private YamlConfiguration colors;
    private YamlConfiguration ui;
    private YamlConfiguration messages;
    private YamlConfiguration questbook;
    private YamlConfiguration minecarts;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() {
        File dir = plugin.getDataFolder();
        if (!dir.exists()) {
            boolean ok = dir.mkdirs();
            if (!ok) {
                // A failure here is only logged; init still carries on with the file steps below.
                plugin.getLogger().warning("Konnte Plugin-Ordner nicht erstellen: " + dir.getAbsolutePath());
            }
        }

        settingsFile = new File(dir, "settings.yml");
        colorsFile = new File(dir, "colors.yml");
        uiFile = new File(dir, "ui.yml");
        messagesFile = new File(dir, "messages.yml");
        questbookFile = new File(dir, "questbook.yml");
        minecartsFile = new File(dir, "minecarts.yml");

        // Default-Dateien aus dem JAR extrahieren, falls sie nicht existieren
        ensure(settingsFile, "settings.yml");
        ensure(colorsFile, "colors.yml");
        ensure(uiFile, "ui.yml");
        ensure(messagesFile, "messages.yml");
        ensure(questbookFile, "questbook.yml");
        ensure(minecartsFile, "minecarts.yml");

        // Templates (Dateiformat + Beispiele) extrahieren
        // Diese Dateien werden nur erzeugt, wenn sie noch nicht existieren.
        ensure(new File(dir, "templates/quests/example_hauptquest.yml"), "templates/quests/example_hauptquest.yml");
        ensure(new File(dir, "templates/quests/example_nebenquest.yml"), "templates/quests/example_nebenquest.yml");
        ensure(new File(dir, "templates/npcs/example_npc.yml"), "templates/npcs/example_npc.yml");
        ensure(new File(dir, "templates/_index.txt"), "templates/_index.txt");

        // Runs after every ensure call, so a file that was missing before startup is loaded from
        // its freshly copied default.
        reload();
    }

    public void reload() {
        settings = YamlConfiguration.loadConfiguration(settingsFile);
        colors = YamlConfiguration.loadConfiguration(colorsFile);
        ui = YamlConfiguration.loadConfiguration(uiFile);
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        questbook = YamlConfiguration.loadConfiguration(questbookFile);
        minecarts = YamlConfiguration.loadConfiguration(minecartsFile);
    }

    private void ensure(File target, String resourcePath) {
        // An existing file is never overwritten, so edits made on the server survive restarts and
        // reloads.
        if (target.exists()) return;
        File parent = target.getParentFile();
        // Needed for the template paths, whose folders under templates do not exist on a first
        // start.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // saveResource legt die Datei relativ zum Plugin-Ordner ab
        try {
            // The resource path equals the target's path relative to the data folder, so the copy
            // lands exactly at target; false means an existing file is not replaced.
            plugin.saveResource(resourcePath, false);
        } catch (IllegalArgumentException ex) {
            // Falls Resource nicht vorhanden ist, erstelle leere Datei als Fallback
            try {
                // Only an IllegalArgumentException from saveResource leads here, and an empty file
                // is left where the resource would have gone.
                target.createNewFile();
            } catch (Exception ignored) {
                plugin.getLogger().warning("Konnte Resource nicht speichern: " + resourcePath + " -> " + target.getAbsolutePath());
            }
        }
    }

    public YamlConfiguration settings() { return settings; }
    public YamlConfiguration colors() { return colors; }
    public YamlConfiguration ui() { return ui; }
    public YamlConfiguration messages() { return messages; }
    public YamlConfiguration questbook() { return questbook; }
    public YamlConfiguration minecarts() { return minecarts; }
}
