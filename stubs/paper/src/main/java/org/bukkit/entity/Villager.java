// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Villager extends LivingEntity {
    public Villager() { super(20.0); }
}
