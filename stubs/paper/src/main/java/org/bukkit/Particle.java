// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

public enum Particle {
    DUST, SCULK_SOUL, END_ROD, EXPLOSION, EXPLOSION_EMITTER, BLOCK, SMOKE;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
