// Stand-in for the Bukkit API, to run the plug-in here.
package org.bukkit;

public class World {

    private volatile long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
