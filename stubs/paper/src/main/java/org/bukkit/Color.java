// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

public final class Color {
    public static final Color PURPLE = fromRGB(0x800080);

    private final int argb;

    private Color(int argb) { this.argb = argb; }

    public static Color fromRGB(int red, int green, int blue) { return fromARGB(255, red, green, blue); }
    /**
     * Bits above the low 24 are masked off here; Bukkit's fromRGB(int) rejects them with
     * IllegalArgumentException.
     */
    public static Color fromRGB(int rgb) { return new Color(0xFF000000 | (rgb & 0xFFFFFF)); }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        for (int c : new int[]{alpha, red, green, blue}) if (c < 0 || c > 255) throw new IllegalArgumentException("Colour part out of range: " + c);
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }

    public int getAlpha() { return argb >>> 24; }
    public int getRed() { return argb >> 16 & 0xFF; }
    public int getGreen() { return argb >> 8 & 0xFF; }
    public int getBlue() { return argb & 0xFF; }
    public int asRGB() { return argb & 0xFFFFFF; }
    public int asARGB() { return argb; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }
    @Override public int hashCode() { return argb; }
}
