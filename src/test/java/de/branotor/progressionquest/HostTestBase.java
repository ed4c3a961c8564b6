/*
 * Starts a console host in a JUnit temp folder before each test, loads the compiled plugin classes
 * into it and stops it afterwards. Tests drive it with action lines through run, read the plugin's
 * files under plugins/ProgressionQuest with data, yaml and playerData, and reach the plugin
 * objects through Bukkit's plugin manager.
 */
package de.branotor.progressionquest;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import de.branotor.progressionnpc.NpcManager;
import standin.ConsoleHost;

/** Loads the plugin into the console host, as the server does, in a fresh folder for each test. */
abstract class HostTestBase {

    @TempDir
    File root;

    ConsoleHost host;

    @BeforeEach
    void startHost() throws Exception {
        host = new ConsoleHost(root, new PrintStream(OutputStream.nullOutputStream()));
        // Reads the classes from target/classes relative to the working directory, so the main
        // code must be compiled first.
        host.load(new File("target/classes"));
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /** Runs the host's action lines and returns all that they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        // Outputs are joined in order, so an index into the result counts across all the given
        // lines.
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    File data(String path) {
        return new File(root, "plugins/ProgressionQuest/" + path);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(data(path));
    }

    YamlConfiguration playerData(String name) {
        return yaml("players/" + uuid(name) + ".yml");
    }

    /**
     * Builds the name-based UUID of "OfflinePlayer:" plus the name, the ID an offline-mode server
     * gives that player, which playerData uses to find the file.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    static Main plugin() {
        return (Main) Bukkit.getPluginManager().getPlugin("ProgressionQuest");
    }

    static NpcManager npcs() {
        return ((de.branotor.progressionnpc.Main) Bukkit.getPluginManager().getPlugin("ProgressionNPC")).getNpcManager();
    }
}
