// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.entity;

import java.util.Collection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;

// The real one extends ProjectileHitEvent, which this stand-in leaves out.
public class PotionSplashEvent extends EntityEvent implements Cancellable {
    private final Collection<LivingEntity> affectedEntities;
    private boolean cancelled;

    public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affectedEntities) {
        super(potion);
        this.affectedEntities = affectedEntities;
    }

    @Override
    public ThrownPotion getEntity() {
        return (ThrownPotion) entity;
    }

    public ThrownPotion getPotion() {
        return getEntity();
    }

    public Collection<LivingEntity> getAffectedEntities() {
        return affectedEntities;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
