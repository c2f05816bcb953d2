// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {

    String name;
    final Map<String, PluginCommand> commands = new HashMap<>();
    private Logger logger;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        if (logger == null) {
            // Prints "[LEVEL] [name] message" to System.out rather than through a server log.
            logger = new Logger(name, null) {
                @Override
                public void log(LogRecord record) {
                    System.out.println("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
                }
            };
        }
        return logger;
    }
}
