/*
 * Keeps the server looking active with a timer that first runs after 200 ticks and then every 1200
 * ticks. Each run asks the main thread to write the first world's current time back to itself,
 * then sends an HTTP GET to the URL in the keepalive.url system property. Each HTTP 200 response
 * adds one to a pulse counter, and a logging flag decides whether results reach the console. The
 * command handler flips that flag, reports the flag and counter, or sends a one-off ping on an
 * async task. The counter and flag are volatile because the timer thread and command callers share
 * them.
 */
package cynelio.keepalive.keepAlive;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class KeepAlive extends JavaPlugin implements CommandExecutor {


    /**
     * Only sendNetPing increments this counter, after a 200 response. It equals minutes kept alive
     * only while every timer run succeeds and the server holds its nominal tick rate. It starts at
     * 0 for each plugin instance.
     */
    private volatile int pulseCount = 0;
    /**
     * This flag starts false, so the console stays quiet until /keepalive logging flips it.
     */
    private volatile boolean enableLogging = false;

    @Override
    public void onEnable() {

        Bukkit.getConsoleSender().sendMessage("§f==================================================");
        Bukkit.getConsoleSender().sendMessage("§4 ██ ▄█▀▓█████ ▓█████  ██▓███             ");
        Bukkit.getConsoleSender().sendMessage("§4 ██▄█▒ ▓█   ▀ ▓█   ▀ ▓██░  ██▒           ");
        Bukkit.getConsoleSender().sendMessage("§4▓███▄░ ▒███   ▒███   ▓██░ ██▓▒           ");
        Bukkit.getConsoleSender().sendMessage("§4▓██ █▄ ▒▓█  ▄ ▒▓█  ▄ ▒██▄█▓▒ ▒           ");
        Bukkit.getConsoleSender().sendMessage("§4▒██▒ █▄░▒████▒░▒████▒▒██▒ ░  ░           ");
        Bukkit.getConsoleSender().sendMessage("§4▒ ▒▒ ▓▒░░ ▒░ ░░░ ▒░ ░▒▓▒░ ░  ░           ");
        Bukkit.getConsoleSender().sendMessage("§c░ ░▒ ▒░ ░ ░  ░ ░ ░  ░░▒ ░                ");
        Bukkit.getConsoleSender().sendMessage("§c░ ░░ ░    ░      ░   ░░                  ");
        Bukkit.getConsoleSender().sendMessage("§c░  ░      ░  ░   ░  ░                    ");
        Bukkit.getConsoleSender().sendMessage("§c                                         ");
        Bukkit.getConsoleSender().sendMessage("§4    ▄▄▄       ██▓     ██▓ ██▒   █▓▓█████ ");
        Bukkit.getConsoleSender().sendMessage("§4   ▒████▄    ▓██▒    ▓██▒▓██░   █▒▓█   ▀ ");
        Bukkit.getConsoleSender().sendMessage("§4   ▒██  ▀█▄  ▒██░    ▒██▒ ▓██  █▒░▒███   ");
        Bukkit.getConsoleSender().sendMessage("§4   ░██▄▄▄▄██ ▒██░    ░██░  ▒██ █░░▒▓█  ▄ ");
        Bukkit.getConsoleSender().sendMessage("§4    ▓█   ▓██▒░██████▒░██░   ▒▀█░  ░▒████▒");
        Bukkit.getConsoleSender().sendMessage("§4    ▒▒   ▓▒█░░ ▒░▓  ░░▓     ░ ▐░  ░░ ▒░ ░");
        Bukkit.getConsoleSender().sendMessage("§c     ▒   ▒▒ ░░ ░ ▒  ░ ▒ ░   ░ ░░   ░ ░  ░");
        Bukkit.getConsoleSender().sendMessage("§c     ░   ▒     ░ ░    ▒ ░     ░░     ░   ");
        Bukkit.getConsoleSender().sendMessage("§c         ░  ░    ░  ░ ░        ░     ░  ░");
        Bukkit.getConsoleSender().sendMessage("§4 By Nerathix                  ░          ");
        Bukkit.getConsoleSender().sendMessage("§i==================================================");
        Bukkit.getConsoleSender().sendMessage("§f ▶ [KeepAlive] System loaded. Logging: §cDISABLED");
        Bukkit.getConsoleSender().sendMessage("§f ▶ Use: §f/keepalive logging §7to toggle console spam.");
        Bukkit.getConsoleSender().sendMessage("§i==================================================");

        // getCommand returns null when the command isn't declared in the plugin descriptor. The
        // check avoids a NullPointerException; in that case the commands simply go unhandled.
        PluginCommand cmd = this.getCommand("keepalive");
        if (cmd != null) {
            cmd.setExecutor(this);
        }

        // At 20 ticks per second, 200 and 1200 ticks give a first run after about 10 s and then
        // one every 60 s. The body runs off the main thread, so the world change is handed to
        // runTask while the blocking HTTP call stays here.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Re-set the first world's time on the main thread to register activity
                Bukkit.getScheduler().runTask(KeepAlive.this, () -> {
                    // The empty check avoids an IndexOutOfBoundsException from get(0). Writing the
                    // same time back leaves the world's clock unchanged.
                    if (!Bukkit.getWorlds().isEmpty()) {
                        long time = Bukkit.getWorlds().get(0).getTime();
                        Bukkit.getWorlds().get(0).setTime(time);
                    }
                });
                // The world task is only scheduled at this point, so the ping doesn't wait for it.
                // With both 4000 ms timeouts, one ping waits roughly 8 s at most, well inside the
                // 60 s period.
                sendNetPing();
            }
        }.runTaskTimerAsynchronously(this, 200L, 1200L);
    }

    private void sendNetPing() {
        try {
            // The target can be overridden with -Dkeepalive.url. A malformed value throws
            // MalformedURLException, which is an IOException and is caught below.
            URL url = new URL(System.getProperty("keepalive.url", "https://www.google.com"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            // getResponseCode sends the request. A connect or read that exceeds 4000 ms throws
            // SocketTimeoutException, which lands in the same catch.
            int responseCode = connection.getResponseCode();

            // Only exactly 200 counts. Any other code, for example 301 or 503, leaves the counter
            // unchanged and logs nothing even when logging is on.
            if (responseCode == 200) {
                pulseCount++; // 每次成功增加 1 分钟
                if (enableLogging) {
                    getLogger().info("⚙ [KeepAlive] Minute pulse sent successfully. Server is active! ⚡");
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            if (enableLogging) {
                getLogger().warning("⚠ [KeepAlive] Network ping failed, but local activity was simulated.");
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is matched, ignoring case, and any extra arguments are ignored.
        // No arguments or an unknown word falls through to the usage line.
        if (args.length > 0) {

            if (args[0].equalsIgnoreCase("logging")) {
                enableLogging = !enableLogging;
                if (enableLogging) {
                    sender.sendMessage("§a✔ [KeepAlive] Console logging enabled! Now you will see every minute pulse.");
                } else {
                    sender.sendMessage("§c✖ [KeepAlive] Console logging disabled! Console is now completely clean.");
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("status")) {
                sender.sendMessage("§i=================================");
                sender.sendMessage("§e⚙ §lKeepAlive Status Report:");
                sender.sendMessage("§fAnti-sleep status: §aActive ✔");
                sender.sendMessage("§fConsole logs: " + (enableLogging ? "§aEnabled" : "§cHidden"));
                sender.sendMessage("§fTotal minutes kept alive: §f" + pulseCount + " min");
                sender.sendMessage("§i=================================");
                return true;
            }

            if (args[0].equalsIgnoreCase("ping")) {
                sender.sendMessage("§7[KeepAlive] Forcing manual network ping... ⚡");
                // The manual ping runs asynchronously so the network wait doesn't hold the command
                // caller. Unlike sendNetPing, it sets no timeouts, never changes pulseCount, and
                // reports whatever response code comes back.
                Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
                    try {
                        URL url = new URL(System.getProperty("keepalive.url", "https://www.google.com"));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        int code = conn.getResponseCode();
                        conn.disconnect();
                        sender.sendMessage("§a✔ Manual ping success! Response code: " + code);
                    } catch (IOException e) {
                        sender.sendMessage("§c✖ Manual ping failed.");
                    }
                });
                return true;
            }
        }
        // The method returns true even here, so Bukkit doesn't also print the descriptor's usage
        // text.
        sender.sendMessage("§c✖ Use: §f/ka logging §7| §f/ka status §7| §f/ka ping");
        return true;
    }

    @Override
    public void onDisable() {
        // Like the other console output, the shutdown notice appears only while logging is
        // enabled.
        if (enableLogging) {
            getLogger().info("✖ [KeepAlive] Anti-sleep system deactivated.");
        }
    }
}
