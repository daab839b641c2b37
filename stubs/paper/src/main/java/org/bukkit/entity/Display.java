// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public class Display extends Entity {

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static final class Brightness {
        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() { return blockLight; }
        public int getSkyLight() { return skyLight; }
    }

    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    /**
     * This is null until set, whereas Paper's getTransformation always returns a value, the
     * identity transformation by default.
     */
    private Transformation transformation;
    private int teleportDuration;
    private int interpolationDelay;
    private int interpolationDuration;
    private Color glowColorOverride;

    public Billboard getBillboard() { return billboard; }
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public Brightness getBrightness() { return brightness; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public Transformation getTransformation() { return transformation; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public int getTeleportDuration() { return teleportDuration; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public int getInterpolationDelay() { return interpolationDelay; }
    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    public int getInterpolationDuration() { return interpolationDuration; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public Color getGlowColorOverride() { return glowColorOverride; }
    public void setGlowColorOverride(Color color) { glowColorOverride = color; }
}
