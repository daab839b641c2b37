package dev.galvario.blissgems.utils;

/** The eight built-in gems, with their ids, display names and colour codes. */
public enum GemType {
    ASTRA("astra", "Astra", "§5"),
    FIRE("fire", "Fire", "§c"),
    FLUX("flux", "Flux", "§b"),
    LIFE("life", "Life", "§d"),
    PUFF("puff", "Puff", "§f"),
    SPEED("speed", "Speed", "§e"),
    STRENGTH("strength", "Strength", "§4"),
    WEALTH("wealth", "Wealth", "§a");

    private final String id;
    private final String displayName;
    private final String color;

    GemType(String id, String displayName, String color) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    /** A § colour code, for example "§c" for fire. */
    public String getColor() { return color; }

    /** The item id of this gem at a tier, for example FIRE and 2 give "fire_gem_t2". */
    public static String buildOraxenId(GemType type, int tier) {
        return type.id + "_gem_t" + tier;
    }

    /** The built-in gem an item id such as "fire_gem_t2" belongs to, or null. */
    public static GemType fromOraxenId(String id) {
        if (id == null) return null;
        for (GemType t : values()) if (id.matches(t.id + "_gem_t\\d+")) return t;
        return null;
    }
}
