// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.plugin.Plugin;

import standin.paper.StandIn;

/**
 * A connected (or once connected) player. Everything shown to the player (chat, titles, action bars) is kept,
 * in order and without colour codes, and printed as "[Name] text".
 */
public class Player extends HumanEntity implements OfflinePlayer {
    private final String name;
    private final long firstPlayed = System.currentTimeMillis();
    private final List<String> received = new ArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> shown = new HashSet<>();
    private final Map<Advancement, AdvancementProgress> advancements = new HashMap<>();
    private boolean online;
    private boolean op;
    private String listName;
    private long timeOffset;
    private boolean timeRelative = true;

    public Player(String name) {
        // The UUID is always the one an offline-mode server derives from the name, never an
        // account UUID as in online mode.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isValid() { return online && !isDead(); }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }
    @Override public boolean hasPermission(String permission) { return op || StandIn.get().grantsByDefault(permission); }
    public long getFirstPlayed() { return firstPlayed; }

    /** Host side: marks the player connected or not. */
    public void setOnline(boolean online) { this.online = online; }

    /** Host side: what the player was shown, oldest first. */
    public List<String> received() { return received; }

    /** Host side: keeps and prints a line shown to this player. */
    public void show(String line) {
        String plain = ChatColor.stripColor(line);
        received.add(plain);
        StandIn.get().print("[" + name + "] " + plain);
    }

    /** Host side: the player pressed respawn. */
    public void respawn() {
        revive();
        teleport(getWorld().getSpawnLocation());
    }

    @Override public void sendMessage(String message) { show(message); }
    @Override public void sendMessage(Component message) { show(PlainTextComponentSerializer.plainText().serialize(message)); }
    @Override public void sendActionBar(Component message) { show("(action bar) " + PlainTextComponentSerializer.plainText().serialize(message)); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("(title) " + (title == null ? "" : title) + " / " + (subtitle == null ? "" : subtitle));
    }

    /**
     * This does nothing; on Paper the sound plays for this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    public String getPlayerListName() { return listName == null ? name : listName; }
    public void setPlayerListName(String name) { listName = name; }

    public void setPlayerTime(long time, boolean relative) {
        timeOffset = time;
        timeRelative = relative;
    }

    public long getPlayerTime() { return timeRelative ? getWorld().getFullTime() + timeOffset : timeOffset; }
    public long getPlayerTimeOffset() { return timeOffset; }
    public boolean isPlayerTimeRelative() { return timeRelative; }
    public void resetPlayerTime() { setPlayerTime(0, true); }

    public void hidePlayer(Plugin plugin, Player player) { hideEntity(plugin, player); }
    public void showPlayer(Plugin plugin, Player player) { showEntity(plugin, player); }
    public boolean canSee(Player player) { return canSee((Entity) player); }

    /**
     * The plugin is ignored, so one show call undoes every hide; Paper keeps the entity hidden
     * until each plugin that hid it shows it again.
     */
    public void hideEntity(Plugin plugin, Entity entity) {
        hidden.add(entity.getUniqueId());
        shown.remove(entity.getUniqueId());
    }

    public void showEntity(Plugin plugin, Entity entity) {
        shown.add(entity.getUniqueId());
        hidden.remove(entity.getUniqueId());
    }

    public boolean canSee(Entity entity) {
        return entity.isVisibleByDefault() ? !hidden.contains(entity.getUniqueId()) : shown.contains(entity.getUniqueId());
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return advancements.computeIfAbsent(advancement, a -> new AdvancementProgress(a, this));
    }

    /** Moving to another world fires PlayerChangedWorldEvent. */
    @Override public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired and the move can't be cancelled, unlike Paper; only the
        // world-change event is sent.
        World from = getWorld();
        super.teleport(to);
        if (online && from != null && from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }
}
