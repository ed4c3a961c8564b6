// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: reads and writes YAML files with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.isFile()) return c;
        try (Reader r = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(r) instanceof Map<?, ?> map) {
                map.forEach((k, v) -> c.set(String.valueOf(k), v));
            }
        } catch (Exception ex) {
            // Errors are printed to standard error, where Bukkit logs them through its logger.
            System.err.println("Cannot load " + file + ": " + ex.getMessage());
        }
        return c;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()));
    }
}
