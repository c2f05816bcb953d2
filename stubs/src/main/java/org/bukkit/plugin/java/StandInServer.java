// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names and runs its console commands.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private final JavaPlugin plugin;

    public StandInServer() throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        ((Map<String, Map<String, List<String>>>) description.get("commands")).forEach((name, entry) -> {
            PluginCommand command = new PluginCommand();
            plugin.commands.put(name, command);
            entry.getOrDefault("aliases", List.of()).forEach(alias -> plugin.commands.put(alias, command));
        });
        Bukkit.getScheduler().runTask(plugin, plugin::onEnable).get();
    }

    public void command(String line) throws Exception {
        // Strips one leading slash; lookup is case-sensitive here, unlike Bukkit's command map.
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin.commands.get(words[0]);
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (command == null) {
                Bukkit.getConsoleSender().sendMessage("Unknown command: " + words[0]);
            } else {
                // The executor's boolean result is ignored, whereas Bukkit sends the command's
                // usage text when it returns false.
                command.getExecutor().onCommand(Bukkit.getConsoleSender(), command, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }).get();
    }

    public void stop() throws Exception {
        Bukkit.getScheduler().runTask(plugin, plugin::onDisable).get();
        Bukkit.getScheduler().cancelTasks();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                server.command(line);
            }
        }
        server.stop();
        System.exit(0);
    }
}
