// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Creeper extends LivingEntity {
    public Creeper() { super(20.0); }

    private boolean powered;

    public boolean isPowered() { return powered; }
    public void setPowered(boolean value) { powered = value; }
}
