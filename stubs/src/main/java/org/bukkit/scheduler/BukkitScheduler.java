// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    /**
     * One tick is a fixed 50 ms of wall time here, and every method ignores its plugin argument.
     */
    private static final long TICK_MILLIS = 50;

    private final ExecutorService main = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2);
    private final List<Future<?>> timers = new ArrayList<>();

    public Future<?> runTask(JavaPlugin plugin, Runnable task) {
        return main.submit(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(task);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(async.scheduleAtFixedRate(task, delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS));
    }

    public void cancelTasks() {
        timers.forEach(timer -> timer.cancel(false));
        timers.clear();
    }
}
