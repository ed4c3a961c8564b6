// Stand-in for Paper's org.bukkit.command.CommandSender (an Adventure Audience in Paper): the members ProgressionQuest calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);

    boolean isOp();
}
