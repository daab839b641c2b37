// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Wither extends LivingEntity {
    public Wither() { super(300.0); }
}
