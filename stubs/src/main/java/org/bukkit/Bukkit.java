// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    /**
     * Prints messages raw to System.out, § codes kept.
     */
    private static final CommandSender console = message -> System.out.println(message);
    private static final List<World> worlds = List.of(new World());
    private static final BukkitScheduler scheduler = new BukkitScheduler();

    public static CommandSender getConsoleSender() {
        return console;
    }

    public static List<World> getWorlds() {
        return worlds;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}
