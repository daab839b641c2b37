/*
 * Stores each player's unlocked achievements as a list of enum names under their UUID in
 * achievements.yml, which is read once when the manager is built and saved after every new unlock.
 * unlock announces the achievement and hands it to BlissAdvancements. A join event asks
 * BlissAdvancements to sync the joining player.
 */
package dev.galvario.blissgems.managers;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Achievement;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Who has unlocked which achievement (UUID → names in achievements.yml). Unlocks are mirrored to
 * the advancement tab, and replayed onto it when a player joins.
 */
public final class AchievementManager implements Listener {

    private final BlissGems plugin;
    private final File file;
    private final YamlConfiguration data;

    public AchievementManager(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "achievements.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public Set<Achievement> getUnlocked(Player player) {
        Set<Achievement> set = EnumSet.noneOf(Achievement.class);
        // Turns the stored names back into enum values; the set is empty for a player with no
        // entry.
        for (String name : data.getStringList(player.getUniqueId().toString())) set.add(Achievement.valueOf(name));
        return set;
    }

    /** Records the achievement once, tells the player and completes its advancement. */
    public void unlock(Player player, Achievement achievement) {
        List<String> names = data.getStringList(player.getUniqueId().toString());
        // A repeated unlock stops here, before anything is saved, sent or awarded.
        if (names.contains(achievement.name())) return;
        names.add(achievement.name());
        // Writes the extended list back under the UUID so the save below includes the new name.
        data.set(player.getUniqueId().toString(), names);
        // A failed save is only logged, and the unlock still stands in memory until restart.
        try { data.save(file); } catch (IOException e) { plugin.getLogger().warning("achievements.yml: " + e.getMessage()); }
        player.sendMessage("§6§l✦ Achievement §e" + achievement.getDisplayName() + " §7- " + achievement.getDescription());
        plugin.getBlissAdvancements().award(player, achievement);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getBlissAdvancements().sync(event.getPlayer());
    }
}
