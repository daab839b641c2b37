// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import standin.paper.StandIn;

/** Its size moves linearly, by server ticks, towards the size last set over a time. */
public class WorldBorder {
    private double from = 6.0E7;
    private double to = 6.0E7;
    private long startTick;
    private long ticks;

    public double getSize() {
        long done = StandIn.get().currentTick() - startTick;
        return done >= ticks ? to : from + (to - from) * done / ticks;
    }

    public void setSize(double newSize) { setSize(newSize, 0L); }

    public void setSize(double newSize, long seconds) {
        if (newSize < 1.0 || newSize > 6.0E7) throw new IllegalArgumentException("Border size out of range: " + newSize);
        from = getSize();
        to = newSize;
        startTick = StandIn.get().currentTick();
        ticks = Math.max(0, seconds) * 20L;
    }
}
