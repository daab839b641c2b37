// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import standin.paper.StandIn;

/** A world: blocks kept by position (air unless set), its entities, border, clock and game rules. */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final WorldBorder border = new WorldBorder();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final long startTick;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.startTick = StandIn.get().currentTick();
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * This is a fixed point here, whereas Paper returns the world's stored spawn, which can be
     * moved.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public long getFullTime() { return StandIn.get().currentTick() - startTick; }
    public long getTime() { return getFullTime() % 24000L; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    /** Host side: the material stored at a position. */
    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    /** Host side: stores a material at a position. */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (type.isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : StandIn.get().getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }

    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : StandIn.get().entities()) if (e.isValid() && e.getWorld() == this) out.add(e);
        out.addAll(getPlayers());
        return out;
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof LivingEntity l) out.add(l);
        return out;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) { return spawn(location, clazz, null); }

    /** Makes the entity, places it, runs the function on it, then adds it to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity;
        try {
            entity = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName(), e);
        }
        Location at = location.clone();
        at.setWorld(this);
        entity.teleport(at);
        if (function != null) function.accept(entity);
        StandIn.get().entities().add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class, i -> i.setItemStack(item.clone()));
        ItemSpawnEvent event = new ItemSpawnEvent(drop);
        StandIn.get().getPluginManager().callEvent(event);
        if (event.isCancelled()) drop.remove();
        return drop;
    }

    /**
     * No random offset or velocity is added, unlike Paper, which scatters a naturally dropped item
     * slightly about the location.
     */
    public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    /**
     * Entities whose box meets the box of half-sizes x, y, z about the location: living entities are
     * 0.6 wide and 1.8 high (as in the ray trace), anything else is a point at its position.
     */
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location at = e.getLocation();
            // Every living entity gets one fixed box here, whereas Paper uses each entity's own
            // bounding box.
            double w = e instanceof LivingEntity ? 0.3 : 0;
            double h = e instanceof LivingEntity ? 1.8 : 0;
            if (Math.abs(at.getX() - location.getX()) <= x + w && Math.abs(at.getZ() - location.getZ()) <= z + w
                    && at.getY() <= location.getY() + y && at.getY() + h >= location.getY() - y) out.add(e);
        }
        return out;
    }

    /** The nearest entity whose box (0.6 wide, 1.8 high, grown by raySize) the ray meets within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                           Predicate<? super Entity> filter) {
        Vector d = direction.clone().normalize();
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : getEntities()) {
            if (filter != null && !filter.test(e)) continue;
            Location at = e.getLocation();
            // Every entity, living or not, is tested with the same 0.6 by 1.8 box, unlike Paper's
            // per-entity bounding boxes.
            double[] min = {at.getX() - 0.3 - raySize, at.getY() - raySize, at.getZ() - 0.3 - raySize};
            double[] max = {at.getX() + 0.3 + raySize, at.getY() + 1.8 + raySize, at.getZ() + 0.3 + raySize};
            double[] o = {start.getX(), start.getY(), start.getZ()};
            double[] v = {d.getX(), d.getY(), d.getZ()};
            double near = 0;
            double far = maxDistance;
            for (int i = 0; i < 3 && near <= far; i++) {
                if (Math.abs(v[i]) < 1e-9) {
                    if (o[i] < min[i] || o[i] > max[i]) near = far + 1;
                    continue;
                }
                double t1 = (min[i] - o[i]) / v[i];
                double t2 = (max[i] - o[i]) / v[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far && near < bestT) {
                bestT = near;
                best = e;
            }
        }
        return best == null ? null : new RayTraceResult(start.toVector().add(d.multiply(bestT)), best);
    }

    /**
     * These particle and sound calls do nothing in this stub, whereas Paper sends them to nearby
     * players.
     */
    public void spawnParticle(Particle particle, Location location, int count) { }
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) { }
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, rule.defaultValue()); }

    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        rules.put(rule, newValue);
        return true;
    }
}
