// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Zombie extends LivingEntity {
    public Zombie() { super(20.0); }
}
