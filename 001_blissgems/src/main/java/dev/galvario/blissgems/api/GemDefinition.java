package dev.galvario.blissgems.api;

/** A gem the plug-in knows: built in, gold, or registered by an add-on. */
public class GemDefinition {

    private final String id;
    private final String displayName;
    private final String colorCode;
    private final int minTier;

    /**
     * @param colorCode a § colour code, for example "§6"
     * @param minTier the lowest tier the gem comes in; 2 or more also shields it from the Snap's lock
     */
    public GemDefinition(String id, String displayName, String colorCode, int minTier) {
        this.id = id;
        this.displayName = displayName;
        this.colorCode = colorCode;
        this.minTier = minTier;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getColorCode() { return colorCode; }
    public int getMinTier() { return minTier; }
}
