// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private final SpawnReason spawnReason;

    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
        this.spawnReason = spawnReason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    /**
     * Bukkit's SpawnReason has many more constants than these ten.
     */
    public enum SpawnReason {
        NATURAL, SPAWNER, EGG, SPAWNER_EGG, BREEDING, BUILD_WITHER, REINFORCEMENTS, COMMAND,
        CUSTOM, DEFAULT
    }
}
