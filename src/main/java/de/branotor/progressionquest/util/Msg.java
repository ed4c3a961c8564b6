/*
 * Sends chat messages to a sender behind a short colored tag, taking the prefix from the UI config
 * once init has stored the plugin and that config is loaded.
 */
package de.branotor.progressionquest.util;

import de.branotor.progressionquest.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Chat-Ausgabe mit konfigurierbarem Prefix.
 */
public final class Msg {

    private static Main plugin;

    private Msg() {}

    public static void init(Main pl) {
        plugin = pl;
    }

    public static void send(CommandSender s, String text) {
        if (s == null) return;
        // Built-in prefix, used before init runs or when the config is absent or its lookup
        // throws.
        String prefix = ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PV" + ChatColor.DARK_GRAY + "] " + ChatColor.RESET;

        try {
            if (plugin != null && plugin.getConfigManager() != null && plugin.getConfigManager().ui() != null) {
                String cfgPrefix = plugin.getConfigManager().ui().getString("ui.chat.prefix", "&8[&6PV&8]&r ");
                prefix = TextUtil.colorize(plugin, cfgPrefix);
            }
        } catch (Exception ignored) {
            // Fallback
        }

        // A null text sends the prefix alone.
        s.sendMessage(prefix + (text == null ? "" : text));
    }
}
