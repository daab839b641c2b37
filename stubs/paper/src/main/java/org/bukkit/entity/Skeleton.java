// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Skeleton extends LivingEntity {
    public Skeleton() { super(20.0); }
}
