package de.branotor.progressionquest.util;

import de.branotor.progressionquest.Main;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Text-Utilities fuer UI/Chat.
 *
 * <p>Konfigurierbare Farb-Tokens aus der Farb-Konfiguration, z.B.:
 * {r}  -> colors.reset
 * {c.danger} -> colors.danger
 * </p>
 *
 * <p>Unterstuetzte Token-Syntax in Strings:</p>
 * <ul>
 *  <li>{r} / {reset} -> colors.reset (Standard: &r)</li>
 *  <li>{c.KEY} / {colors.KEY} -> colors.KEY</li>
 * </ul>
 */
public final class TextUtil {

    private TextUtil() {}

    /**
     * Wandelt "&"-Codes in echte Farbcodes um und wendet Farb-Tokens aus der Farb-Konfiguration an.
     */
    public static String colorize(Main plugin, String s) {
        if (s == null) return "";
        // Tokens are resolved before translating, so &-codes inside configured colour values also
        // become colour codes.
        s = applyColorTokens(plugin, s);
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Ersetzt simple Platzhalter mit {key} in einem String.
     */
    public static String replace(String s, Map<String, String> vars) {
        if (s == null) return "";
        if (vars == null || vars.isEmpty()) return s;
        String out = s;
        for (Map.Entry<String, String> e : vars.entrySet()) {
            String k = e.getKey();
            if (k == null) continue;
            String v = e.getValue() == null ? "" : e.getValue();
            // Replacements run one after another in map order, so a value that contains another
            // {key} may itself be replaced.
            out = out.replace("{" + k + "}", v);
        }
        return out;
    }

    private static String applyColorTokens(Main plugin, String s) {
        // Without a plugin or colour config, tokens stay as literal text.
        if (plugin == null) return s;
        if (plugin.getConfigManager() == null) return s;

        YamlConfiguration colors = plugin.getConfigManager().colors();
        if (colors == null) return s;

        ConfigurationSection sec = colors.getConfigurationSection("colors");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                String val = sec.getString(key, "");
                if (val == null) val = "";
                s = s.replace("{c." + key + "}", val);
                s = s.replace("{colors." + key + "}", val);
            }
        }

        // Reset-Alias
        String reset = colors.getString("colors.reset", "&r");
        // Runs after the section loop and falls back to &r when colors.reset is unset, so {r} and
        // {reset} are always replaced.
        s = s.replace("{r}", reset);
        s = s.replace("{reset}", reset);

        return s;
    }
}
