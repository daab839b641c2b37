// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class BossBar {
    private String title;
    private final BarColor color;
    private final BarStyle style;
    private final Set<BarFlag> flags;
    private double progress = 1.0;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
        this.color = color;
        this.style = style;
        this.flags = Set.of(flags);
    }

    public String getTitle() { return title; }
    /**
     * Players already added keep the title that was shown when they were added, whereas Paper
     * updates the bar for every viewer.
     */
    public void setTitle(String title) { this.title = title; }
    public BarColor getColor() { return color; }
    public BarStyle getStyle() { return style; }
    public boolean hasFlag(BarFlag flag) { return flags.contains(flag); }
    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    /** A player newly added is shown the bar, kept like a title: "(boss bar) title". */
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        player.show("(boss bar) " + title);
    }
    public void removePlayer(Player player) { players.remove(player); }
    public void removeAll() { players.clear(); }
    public List<Player> getPlayers() { return new ArrayList<>(players); }
}
