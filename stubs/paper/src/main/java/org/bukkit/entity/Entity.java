// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** A thing in a world, where its location says. No physics: velocity is kept, not applied. */
public class Entity implements CommandSender {
    private final UUID id;
    /**
     * This is null until the first teleport, so getLocation and getWorld give null, and isOnGround
     * and getNearbyEntities need a teleport first; a spawned Paper entity always has a location.
     */
    private Location location;
    private boolean removed;
    private boolean glowing;
    private String customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Vector velocity = new Vector();
    private float fallDistance;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean visibleByDefault = true;

    public Entity() { this(UUID.randomUUID()); }

    protected Entity(UUID id) { this.id = id; }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location == null ? null : location.clone(); }
    public World getWorld() { return location == null ? null : location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() { removed = true; }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !removed; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean flag) { glowing = flag; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isPersistent() { return persistent; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
    public boolean isVisibleByDefault() { return visibleByDefault; }
    public void setVisibleByDefault(boolean visible) { visibleByDefault = visible; }

    /** On the ground when the block just under its feet is solid. */
    public boolean isOnGround() { return !location.clone().subtract(0, 0.01, 0).getBlock().isPassable(); }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = getWorld().getNearbyEntities(location, x, y, z);
        out.remove(this);
        return out;
    }

    @Override public void sendMessage(String message) { }
    @Override public String getName() { return customName != null ? customName : getClass().getSimpleName(); }
    @Override public boolean hasPermission(String name) { return false; }
    @Override public boolean isOp() { return false; }
}
