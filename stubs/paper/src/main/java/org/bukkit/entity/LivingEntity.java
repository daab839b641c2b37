// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/** Health under its max-health attribute, damage and death events, and timed potion effects. */
public class LivingEntity extends Entity implements ProjectileSource {
    private final AttributeInstance maxHealth;
    private double health;
    private double absorption;
    private boolean dead;
    private Player killer;
    private boolean removeWhenFarAway = true;
    private final EntityEquipment equipment = new EntityEquipment();
    /** Each effect with the server tick it ends at (-1: never). */
    private final Map<PotionEffectType, Object[]> effects = new LinkedHashMap<>();

    public LivingEntity() { this(20.0); }

    protected LivingEntity(double maxHealth) { this(java.util.UUID.randomUUID(), maxHealth); }

    protected LivingEntity(java.util.UUID id, double maxHealth) {
        super(id);
        this.maxHealth = new AttributeInstance(Attribute.MAX_HEALTH, maxHealth);
        this.health = maxHealth;
    }

    /**
     * Only maximum health exists here; Paper gives living entities other attributes too, such as
     * movement speed and armor.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth.getValue());
        }
        this.health = health;
        if (health == 0 && !dead) die();
    }

    public double getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(double amount) { absorption = amount; }
    @Override public boolean isDead() { return dead || super.isDead(); }
    @Override public boolean isValid() { return !isDead(); }
    public Player getKiller() { return killer; }
    public EntityEquipment getEquipment() { return equipment; }
    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    public double getEyeHeight() { return 1.5; }
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public void damage(double amount) { damage(amount, null); }

    /** Fires the damage event; absorption takes the hit first; a player source becomes the killer. */
    public void damage(double amount, Entity source) {
        // No armor, resistance or invulnerability ticks between hits reduce the damage here, as
        // they do on Paper.
        if (dead || this instanceof HumanEntity h && (h.getGameMode() == GameMode.CREATIVE || h.getGameMode() == GameMode.SPECTATOR)) return;
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        double left = event.getFinalDamage();
        double absorbed = Math.min(absorption, left);
        absorption -= absorbed;
        left -= absorbed;
        if (source instanceof Player p) killer = p;
        health = Math.max(0, health - left);
        if (health == 0) die();
    }

    private void die() {
        dead = true;
        health = 0;
        // The death event starts with an empty drop list; on Paper it already holds the entity's
        // normal drops.
        List<ItemStack> drops = new ArrayList<>();
        Bukkit.getPluginManager().callEvent(this instanceof Player p ? new PlayerDeathEvent(p, drops) : new EntityDeathEvent(this, drops));
        for (ItemStack drop : drops) getWorld().dropItemNaturally(getLocation(), drop);
    }

    /** Host side: back to life at full health, effects cleared. */
    protected void revive() {
        dead = false;
        killer = null;
        health = maxHealth.getValue();
        effects.clear();
    }

    /** A weaker effect of a type the entity already has doesn't replace the stronger one. */
    public boolean addPotionEffect(PotionEffect effect) {
        // No EntityPotionEffectEvent is fired, so listeners can't see or cancel the change, unlike
        // Paper.
        PotionEffect old = getPotionEffect(effect.getType());
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return true;
        long end = effect.isInfinite() ? -1 : Bukkit.getCurrentTick() + effect.getDuration();
        effects.put(effect.getType(), new Object[]{effect, end});
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Collection<PotionEffect> getActivePotionEffects() {
        long now = Bukkit.getCurrentTick();
        effects.values().removeIf(e -> (long) e[1] >= 0 && (long) e[1] <= now);
        List<PotionEffect> out = new ArrayList<>();
        for (Object[] e : effects.values()) {
            PotionEffect effect = (PotionEffect) e[0];
            out.add((long) e[1] < 0 ? effect : effect.withDuration((int) ((long) e[1] - now)));
        }
        return out;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        for (PotionEffect e : getActivePotionEffects()) if (e.getType() == type) return e;
        return null;
    }

    public boolean hasPotionEffect(PotionEffectType type) { return getPotionEffect(type) != null; }
}
