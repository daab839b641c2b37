package dev.galvario.blissgems.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Gem locks: a locked player's abilities are refused until the lock runs out. Not saved. */
public final class GemLockManager {

    private final Map<UUID, Long> lockedUntil = new HashMap<>();

    /** Locks the player's gem for that many seconds from now, replacing any earlier lock. */
    public void lock(Player player, int seconds) {
        lockedUntil.put(player.getUniqueId(), System.currentTimeMillis() + seconds * 1000L);
    }

    /** Whole seconds of lock left, rounded up; 0 when free. */
    public int secondsLeft(Player player) {
        long left = lockedUntil.getOrDefault(player.getUniqueId(), 0L) - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / 1000.0);
    }
}
