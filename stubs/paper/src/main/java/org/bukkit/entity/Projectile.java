// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource source) { shooter = source; }
}
