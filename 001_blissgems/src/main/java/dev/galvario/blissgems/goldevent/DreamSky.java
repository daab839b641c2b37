package dev.galvario.blissgems.goldevent;

import org.bukkit.entity.Player;

/** A player's own golden sky, pinned at sunset while a Gilded Heaven lasts. */
public final class DreamSky {

    /** Time of day of the golden sunset. */
    private static final long SUNSET = 12300L;

    private DreamSky() {}

    /** Pins the player's sky at a golden sunset; not relative, so it stays put. */
    public static void golden(Player player) {
        player.setPlayerTime(SUNSET, false);
    }

    /** Puts the player's sky back on the world's clock. */
    public static void reset(Player player) {
        player.resetPlayerTime();
    }
}
