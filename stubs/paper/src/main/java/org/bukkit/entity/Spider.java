// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

public class Spider extends LivingEntity {
    public Spider() { super(16.0); }
}
