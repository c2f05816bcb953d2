// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit.command;

public class Command {
}
