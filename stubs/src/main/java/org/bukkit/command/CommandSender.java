// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
