// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class AbstractWindCharge extends Projectile {
    private Vector acceleration = new Vector();

    public Vector getAcceleration() { return acceleration.clone(); }
    public void setAcceleration(Vector acceleration) { this.acceleration = acceleration.clone(); }
}
