// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements", Boolean.class, true);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }
    public Class<T> getType() { return type; }

    /** The value a new world starts with (host side). */
    public T defaultValue() { return defaultValue; }
}
