// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

/**
 * Setters here only store their values, whereas in Paper they change the display that players see.
 */
public class TextDisplay extends Display {
    private Component text = Component.empty();
    private Color background;
    private boolean shadowed;
    private boolean seeThrough;

    public Component text() { return text; }
    public void text(Component text) { this.text = text == null ? Component.empty() : text; }
    public Color getBackgroundColor() { return background; }
    public void setBackgroundColor(Color color) { background = color; }
    public boolean isShadowed() { return shadowed; }
    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }
    public boolean isSeeThrough() { return seeThrough; }
    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }
}
