/*
 * Runs the fully awakened Gold gem: the four input methods send each ability press to an ability
 * chosen by moveset and by which hand holds the gem, a repeating task applies the health bonus and
 * freezes projectiles, and event handlers add the melee item knock-off, fall-damage cancelling and
 * quit cleanup. Cooldowns live in the plugin's ability manager under the string keys declared
 * here, while Rayler and Mark charges are per-player lists of refill timestamps kept in this
 * class. Abilities that play out over time run as one-tick BukkitRunnable timers that cancel
 * themselves. Golden Drill and Gilded Heaven put player ids into guard sets that the fall handler
 * reads, and scheduled tasks take them out again. Every config read passes a default, so missing
 * keys still give working values.
 */
package dev.galvario.blissgems.abilities;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.api.GemDefinition;
import dev.galvario.blissgems.goldevent.DreamSky;
import dev.galvario.blissgems.utils.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractWindCharge;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The fully-awakened Gold gem: its abilities across the two movesets, its passives
 * (Prophecy, Midas Touch, Ichor) and the cooldown keys it uses.
 */
public class AwakenedGold implements Listener {

    /**
     * Both Snap and Golden Drill read and set this key, so using either one puts both on the same
     * cooldown, 120 seconds by default.
     */
    public static final String SNAP_KEY = "gold-snap";      // shared by Snap and Golden Drill
    public static final String WRATH_KEY = "gold-wrath";
    public static final String LADDER_KEY = "gold-ladder";
    public static final String HEAVEN_KEY = "gold-heaven";

    /**
     * Gilded Viola's cooldown key. It is private because only this class reads or sets it, unlike
     * the public keys above.
     */
    private static final String TRIPLE_KEY = "gold-rayler-triple";
    /**
     * GOLD colours most dust particles; PALE_GOLD is used for beam cores and for the Prophet's
     * Ladder line.
     */
    private static final Color GOLD = Color.fromRGB(255, 200, 40);
    private static final Color PALE_GOLD = Color.fromRGB(255, 235, 130);

    /**
     * Item types Ichor may knock loose. A storage slot is a candidate only when its stack's type
     * is in this set.
     */
    private static final Set<Material> ICHOR_ITEMS = Set.of(
            Material.COBWEB, Material.EXPERIENCE_BOTTLE, Material.ENDER_PEARL, Material.WIND_CHARGE,
            Material.GOLDEN_APPLE, Material.TOTEM_OF_UNDYING, Material.FIREWORK_ROCKET, Material.WATER_BUCKET);

    private final BlissGems plugin;
    /**
     * Identifies the Prophecy max-health modifier, so prophecy can find it again and never adds a
     * second copy.
     */
    private final NamespacedKey prophecyKey;
    /**
     * Identifies the Heart Lock modifier; both the lock and its timed removal match modifiers on
     * this key.
     */
    private final NamespacedKey heartLockKey;

    /**
     * Each entry is a time in epoch milliseconds. Entries already in the past are pruned whenever
     * charges are counted, and the number still pending is the number of spent charges.
     */
    private final Map<UUID, List<Long>> raylerRefills = new HashMap<>();   // refill times of spent Rayler charges
    private final Map<UUID, List<Long>> markRefills = new HashMap<>();     // refill times of spent Mark charges
    /**
     * Time in milliseconds of each player's last Mark of the Beast shot, used to enforce the
     * minimum gap between shots.
     */
    private final Map<UUID, Long> lastMark = new HashMap<>();
    /**
     * Keyed by victim id, so a fresh Heart Lock can find and cancel the removal task of the
     * previous one.
     */
    private final Map<UUID, BukkitTask> heartLockEnds = new HashMap<>(); // pending Heart Lock removals

    private final Set<UUID> drilling = new HashSet<>();    // Golden Drill guard (no fall damage while riding)
    private final Set<UUID> heavenBound = new HashSet<>(); // launched by Gilded Heaven (no fall damage)
    /**
     * Counts passiveTick runs; its value modulo 10 picks the runs that also update Prophecy.
     */
    private int passiveRuns;

    public AwakenedGold(BlissGems plugin) {
        this.plugin = plugin;
        this.prophecyKey = new NamespacedKey(plugin, "gold-prophecy");
        this.heartLockKey = new NamespacedKey(plugin, "heart-lock");
        // Starts the passive loop after 20 ticks and then runs it every 2 ticks, so Midas Touch
        // checks ten times a second.
        Bukkit.getScheduler().runTaskTimer(plugin, this::passiveTick, 20L, 2L);
    }

    // ==================================================================
    // GATES
    // ==================================================================

    public boolean isEnabled() {
        // Awakened Gold is on unless the config sets gold.awakened.enabled to false.
        return plugin.getConfig().getBoolean("gold.awakened.enabled", true);
    }

    /** Fully awakened Gold gem, holding at least 8 souls. */
    public boolean isAwakened(Player player) {
        // All five conditions must hold. The null check on the gold gem manager comes before the
        // other calls on it, so they never run on a missing manager.
        return isEnabled() && plugin.getGoldGemManager() != null
                && plugin.getGoldGemManager().cachedSoulCount(player.getUniqueId()) >= 8
                && plugin.getGoldGemManager().isFullyAwakened(player.getUniqueId())
                && plugin.getGoldGemManager().holdsGoldGem(player);
    }

    public int moveset(Player player) {
        // Non-awakened players get 0, which the input methods handle like any moveset other than
        // 2.
        return isAwakened(player) ? plugin.getGoldGemManager().getMoveset(player.getUniqueId()) : 0;
    }

    // ==================================================================
    // INPUTS
    // ==================================================================

    /** Primary ability: depends on the moveset and whether the gem is in the main hand. */
    public void primary(Player player) {
        // The hand decides between the two abilities of each moveset. Any moveset value other than
        // 2, including the 0 from a non-awakened player, takes the Snap / Golden Drill pair.
        boolean main = plugin.getGoldGemManager().isGoldGemInMainHand(player);
        if (moveset(player) == 2) {
            if (main) prophetsLadder(player);
            else gildedBlitz(player);
        } else if (main) {
            snap(player);
        } else {
            goldenDrill(player);
        }
    }

    /** Secondary ability. */
    public void secondary(Player player) {
        // Moveset 2 always gives Mark of the Beast whatever hand holds the gem; on other movesets
        // the hand picks Rayler or Gilded Viola.
        if (moveset(player) == 2) {
            markOfTheBeast(player);
        } else if (plugin.getGoldGemManager().isGoldGemInMainHand(player)) {
            rayler(player);
        } else {
            gildedViola(player);
        }
    }

    /** Tertiary ability. */
    public void tertiary(Player player) {
        // Gilded Wrath is the same on both movesets.
        gildedWrath(player);
    }

    /** Quaternary ability: Gilded Heaven on moveset 2, Gilded Viola otherwise. */
    public void quaternary(Player player) {
        // On movesets other than 2 this reaches the same Gilded Viola as an off-hand secondary
        // press, so both routes share TRIPLE_KEY's cooldown.
        if (moveset(player) == 2) {
            gildedHeaven(player);
        } else {
            gildedViola(player);
        }
    }

    // ==================================================================
    // SNAP
    // ==================================================================

    private boolean snapReady(Player player) {
        // On cooldown it reports the remaining seconds and refuses; both callers set the cooldown
        // only after this returns true.
        int left = plugin.getAbilityManager().getRemainingCooldown(player, SNAP_KEY);
        if (left > 0) {
            player.sendMessage("§6Snap §7and §6Golden Drill §7recharge in §c" + left + "s");
            return false;
        }
        return true;
    }

    private void snap(Player player) {
        if (!snapReady(player)) return;
        // The cooldown is set before any effect runs, so it is spent even when nobody is hit.
        plugin.getAbilityManager().setCooldown(player, SNAP_KEY,
                plugin.getConfig().getInt("gold.awakened.snap.cooldown", 120));

        double damage = plugin.getConfig().getDouble("gold.awakened.snap.damage", 7.0);
        int lockSeconds = plugin.getConfig().getInt("gold.awakened.snap.lock-seconds", 60);

        List<Player> victims = new ArrayList<>();
        // Loops over every online player in every world, not only those near the caster; the
        // caster, players isTrusted accepts, and creative or spectator players are skipped.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(player) || isTrusted(player, p)) continue;
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
            victims.add(p);
            // Players at zero energy or below take double damage: with the default 7.0, a player
            // at 0 energy takes 14.0.
            boolean broken = plugin.getEnergyManager().getEnergy(p) <= 0;
            p.damage(broken ? damage * 2.0 : damage, player);
            p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.5f);
        }

        // Gem-lock up to three random victims.
        Collections.shuffle(victims);
        // The shuffle above makes the choice of locked players random; victims without an active
        // gem, or who pass snapProof, do not count toward the three.
        List<String> locked = new ArrayList<>();
        for (Player p : victims) {
            if (locked.size() >= 3) break;
            // Skipped victims do not use up one of the three slots, so the loop keeps looking
            // further down the shuffled list.
            if (!plugin.getGemManager().hasActiveGem(p)) continue;
            if (plugin.getGemLockManager() == null || snapProof(p)) continue;
            // Nothing is locked when the gem lock manager is absent, yet the damage above has
            // already landed.
            plugin.getGemLockManager().lock(p, lockSeconds);
            locked.add(p.getName());
            p.sendMessage("§6§lSNAP! §7Your gem has been disabled for " + lockSeconds + "s.");
        }

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2f, 1.6f);
        player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1.5, 0), 80,
                1.2, 1.2, 1.2, 0,
                new Particle.DustOptions(GOLD, 2f));
        // The broadcast names only the players actually locked; with none locked it just announces
        // that the caster snapped.
        Bukkit.broadcastMessage("§6§l" + player.getName() + " snapped."
                + (locked.isEmpty() ? "" : " §7Disabled: §e" + String.join(", ", locked)));
    }

    /** Players with a binding vow or a gem of minimum tier 2 or higher cannot be gem-locked by the snap. */
    private boolean snapProof(Player p) {
        // A non-null vow item id counts as holding a binding vow, and either check returning true
        // keeps the lock off.
        if (plugin.getBindingVows() != null && plugin.getBindingVows().vowItemId(p) != null) return true;
        String gemId = plugin.getGemManager().getGemId(p);
        // A missing gem id or a missing registry leaves def null, which falls through to false, so
        // that player can be locked.
        GemDefinition def = gemId == null || plugin.getGemRegistry() == null
                ? null : plugin.getGemRegistry().getGem(gemId);
        return def != null && def.getMinTier() >= 2;
    }

    /**
     * Golden Drill - shares the Snap cooldown. Drives the player along their aim, breaking blocks at
     * the tip and dragging nearby enemies along.
     */
    private void goldenDrill(Player player) {
        // Same guard as Snap; a refusal here spends nothing.
        if (!snapReady(player)) return;
        plugin.getAbilityManager().setCooldown(player, SNAP_KEY,
                plugin.getConfig().getInt("gold.awakened.snap.cooldown", 120));

        // With the default 160 ticks the drill runs for eight seconds at 20 ticks a second.
        int ticks = plugin.getConfig().getInt("gold.awakened.drill.ticks", 160);
        double speed = plugin.getConfig().getDouble("gold.awakened.drill.speed", 1.1);
        double damage = plugin.getConfig().getDouble("gold.awakened.drill.damage", 1.5);
        boolean breakBlocks = plugin.getConfig().getBoolean("gold.awakened.drill.break-blocks", true);
        UUID id = player.getUniqueId();
        // The id is added before the task starts, so onFall cancels fall damage from the very
        // first tick.
        drilling.add(id);

        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.4f, 0.7f);

        new BukkitRunnable() {
            int t;

            @Override
            public void run() {
                // t++ compares the old value, so with 160 the body runs for t 0 to 159 and the
                // 161st run ends the drill. Quitting or dying takes the same exit, which still
                // schedules the delayed guard removal.
                if (!player.isOnline() || player.isDead() || t++ >= ticks) {
                    // Let the fall-damage guard outlive the drill a moment.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> drilling.remove(id), 60L);
                    cancel();
                    return;
                }

                Vector dir = player.getEyeLocation().getDirection().normalize();
                // Velocity follows the current look direction each tick, so the player steers by
                // turning; the default speed is 1.1 blocks per tick.
                player.setVelocity(dir.clone().multiply(speed));
                // Fall distance is zeroed every tick so the height covered while drilling never
                // builds up.
                player.setFallDistance(0f);

                Location at = player.getLocation().add(0, 1, 0);
                player.getWorld().spawnParticle(Particle.DUST, at, 12, 0.6, 0.6, 0.6, 0,
                        new Particle.DustOptions(GOLD, 1.6f));
                // t has already been incremented, so the grinding sound plays on every fourth tick
                // starting at the fourth.
                if (t % 4 == 0) {
                    player.getWorld().playSound(at, Sound.BLOCK_GRINDSTONE_USE, 0.8f, 0.6f);
                }

                // Break blocks at the drill tip.
                if (breakBlocks) {
                    // The tip is 1.2 blocks ahead of a point one block above the feet; every
                    // breakable block within 1.5 of it goes.
                    breakAround(player, at.clone().add(dir.clone().multiply(1.2)), 1.5);
                }

                // Drag nearby enemies along, damaging the close ones every half second.
                for (LivingEntity e : at.getNearbyLivingEntities(5.0)) {
                    if (!isEnemy(player, e)) continue;
                    // Each enemy within 5 blocks gets a 0.45 pull toward the drill point plus 0.8
                    // times the drill velocity, so it travels along with the player while closing
                    // in.
                    Vector throwVec = at.toVector().subtract(e.getLocation().toVector())
                            .normalize().multiply(0.45);
                    e.setVelocity(throwVec.add(dir.clone().multiply(speed * 0.8)));
                    // Damage lands every 10th tick and only on enemies within 2.5 blocks (6.25 is
                    // 2.5 squared): 1.5 per hit by default, at most 16 hits over 160 ticks.
                    if (t % 10 == 0 && e.getLocation().distanceSquared(at) <= 6.25) {
                        e.damage(damage, player);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    // ==================================================================
    // RAYLER / GILDED VIOLA
    // ==================================================================

    private int raylerCharges(Player player) {
        // The maximum is fixed at 3 here, unlike Mark of the Beast, whose maximum comes from the
        // config.
        int max = 3;
        List<Long> refills = raylerRefills.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        // Pruning past timestamps is what returns charges: a charge spent at time T with a
        // 95-second refill counts as spent until T + 95000 ms.
        refills.removeIf(at -> at <= now);
        // Example: two refills still pending leave 3 - 2 = 1 charge.
        return Math.max(0, max - refills.size());
    }

    private boolean spendRaylerCharge(Player player) {
        if (raylerCharges(player) <= 0) {
            // With no charge left the list holds at least three future times, so its minimum is
            // the soonest refill; ceil turns 1.2 seconds into 2.
            long next = Collections.min(raylerRefills.get(player.getUniqueId()));
            player.sendMessage("§6Rayler §7has no charge. Next in §c"
                    + (int) Math.ceil((next - System.currentTimeMillis()) / 1000.0) + "s");
            return false;
        }
        // Each spend appends its own refill time, so charges return one at a time, each 95 seconds
        // by default after it was spent.
        long refill = plugin.getConfig().getInt("gold.awakened.rayler.charge-seconds", 95) * 1000L;
        raylerRefills.get(player.getUniqueId()).add(System.currentTimeMillis() + refill);
        return true;
    }

    /** Remaining Rayler charges. */
    public int getRaylerCharges(Player player) {
        // Counting also prunes expired refills, so this public read keeps the list trimmed.
        return raylerCharges(player);
    }

    /**
     * Rayler - costs a charge, blinks the player behind the first enemy in their aim (if there is
     * room) and fires a piercing beam.
     */
    private void rayler(Player player) {
        // The charge is spent before the trace, so it is used even when no enemy is in the aim.
        if (!spendRaylerCharge(player)) return;

        double damage = plugin.getConfig().getDouble("gold.awakened.rayler.damage", 5.0);
        int pierce = plugin.getConfig().getInt("gold.awakened.rayler.pierce-blocks", 6);
        double reach = plugin.getConfig().getDouble("gold.awakened.rayler.blink-range", 30.0);

        // The blink - behind whoever is standing in the aim.
        RayTraceResult trace = player.getWorld().rayTraceEntities(
                player.getEyeLocation(), player.getEyeLocation().getDirection(), reach, 0.8,
                e -> e instanceof LivingEntity && isEnemy(player, (LivingEntity) e));
        // The 0.8 ray size widens the search around the aim line, and the filter means only
        // entities isEnemy accepts can be found, so the caster's own side never blocks the search.
        if (trace != null && trace.getHitEntity() instanceof LivingEntity target) {
            // Horizontal direction from caster to target; the landing point is 2.5 blocks past the
            // target on that line. If both stand in the same column, the caster's facing,
            // flattened, is used instead.
            Vector away = target.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0);
            if (away.lengthSquared() < 0.0001) away = player.getLocation().getDirection().setY(0);
            Location behind = target.getLocation().add(away.normalize().multiply(2.5));
            Block feet = behind.getBlock();
            // Both the landing block and the one above it must be passable for the body to fit;
            // otherwise there is no blink, but the beam below still fires.
            if (feet.isPassable() && feet.getRelative(0, 1, 0).isPassable()) {
                player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1, 0), 30,
                        0.4, 0.8, 0.4, 0, new Particle.DustOptions(GOLD, 1.6f));
                // Turns the caster to face the target's eyes from where the caster's own eyes will
                // be after the teleport.
                behind.setDirection(target.getEyeLocation().toVector()
                        .subtract(behind.clone().add(0, player.getEyeHeight(), 0).toVector()));
                player.teleport(behind);
                // Zeroing fall distance keeps height fallen before the blink from counting after
                // it.
                player.setFallDistance(0f);
            }
        }

        // The eye location is read after any teleport, so the beam starts from the new spot.
        fireRay(player, player.getEyeLocation(), damage, pierce, 1f);
        player.getWorld().playSound(player.getEyeLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.4f, 1.5f);
        // Counted after spending, so the first use from full reports 2/3.
        player.sendMessage("§6Rayler §7- §e" + raylerCharges(player) + "§7/3 charges left");
    }

    /** Gilded Viola - spends all three Rayler charges on three wide, strongly piercing beams. */
    private void gildedViola(Player player) {
        // The cooldown is checked before the charges, so a player on cooldown hears about the
        // cooldown whatever their charges.
        int left = plugin.getAbilityManager().getRemainingCooldown(player, TRIPLE_KEY);
        if (left > 0) {
            player.sendMessage("§6Gilded Viola §7recharges in §c" + formatLong(left));
            return;
        }
        if (raylerCharges(player) < 3) {
            player.sendMessage("§6Gilded Viola §7needs all 3 Rayler charges.");
            return;
        }
        // Three refill times are appended at the same moment, so all three charges come back
        // together.
        for (int i = 0; i < 3; i++) spendRaylerCharge(player);
        // The default 10800 seconds is three hours, shown by formatLong as "3h 0m".
        plugin.getAbilityManager().setCooldown(player, TRIPLE_KEY,
                plugin.getConfig().getInt("gold.awakened.rayler.triple-cooldown", 10800));

        double damage = plugin.getConfig().getDouble("gold.awakened.rayler.triple-damage", 22.0);
        int pierce = plugin.getConfig().getInt("gold.awakened.rayler.triple-pierce-blocks", 12);

        // Three beams, side by side.
        Location eye = player.getEyeLocation();
        // Aim crossed with straight up gives a horizontal sideways vector; when looking straight
        // up or down that product is zero, so the x axis is used instead.
        Vector side = eye.getDirection().crossProduct(new Vector(0, 1, 0));
        if (side.lengthSquared() < 0.0001) side = new Vector(1, 0, 0);
        side.normalize();
        // Beams start 1.2 blocks left, centred and 1.2 blocks right. Each fireRay call keeps its
        // own hit set, so one enemy in the overlap can be struck by up to three beams.
        for (int i = -1; i <= 1; i++) {
            fireRay(player, eye.clone().add(side.clone().multiply(i * 1.2)), damage, pierce, 2f);
        }
        player.getWorld().playSound(eye, Sound.ENTITY_WARDEN_SONIC_BOOM, 2f, 0.7f);
        player.getWorld().playSound(eye, Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.6f);
    }

    /**
     * Trace the beam: damage every enemy on the line once and break through up to
     * {@code pierceBlocks} solid blocks; it stops at the first block it cannot break.
     */
    private void fireRay(Player player, Location from, double damage, int pierceBlocks, float width) {
        // Every beam, Rayler or Viola, shares this range, 60 blocks by default.
        double range = plugin.getConfig().getDouble("gold.awakened.rayler.range", 60.0);
        // The direction comes from the caster's current aim, not from the start point, so Viola's
        // three beams run parallel.
        Vector dir = player.getEyeLocation().getDirection().normalize();
        Set<UUID> hit = new HashSet<>();
        int broken = 0;
        // Width 1 (Rayler) gives particle size 2.5 and hit radius 0.9; width 2 (Viola) gives 3.5
        // and 1.2.
        Particle.DustOptions core = new Particle.DustOptions(PALE_GOLD, 1.5f + width);

        // Samples every 0.4 blocks from 0.5 out to the range, about 149 samples at 60 blocks.
        for (double d = 0.5; d <= range; d += 0.4) {
            Location at = from.clone().add(dir.clone().multiply(d));
            player.getWorld().spawnParticle(Particle.DUST, at, 3, 0.08, 0.08, 0.08, 0, core);

            Block block = at.getBlock();
            // At a solid block the beam stops once the pierce budget is used or tryBreak refuses;
            // otherwise the block counts as broken and the beam goes on. Entities are checked
            // after the block, so the sample where the beam stops hits nobody.
            if (!block.isPassable()) {
                if (broken >= pierceBlocks || !tryBreak(player, block)) break;
                broken++;
            }

            for (LivingEntity e : at.getNearbyLivingEntities(0.6 + width * 0.3)) {
                // hit.add returns false for an entity already damaged by this beam, which skips
                // it.
                if (!isEnemy(player, e) || !hit.add(e.getUniqueId())) continue;
                e.damage(damage, player);
                e.getWorld().spawnParticle(Particle.EXPLOSION, e.getLocation().add(0, 1, 0), 2, 0.3, 0.3, 0.3, 0);
            }
        }
    }

    // ==================================================================
    // PROPHET'S LADDER / GILDED BLITZ
    // ==================================================================

    /** Ladder and Blitz share a timer; starts the cooldown when ready. */
    private boolean ladderReady(Player player) {
        // formatLong is used because the default 180-second cooldown reads better as "3m 0s".
        int left = plugin.getAbilityManager().getRemainingCooldown(player, LADDER_KEY);
        if (left > 0) {
            player.sendMessage("§6Prophet's Ladder §7and §6Gilded Blitz §7recharge in §c" + formatLong(left));
            return false;
        }
        // The cooldown starts inside this check, so callers must finish every other refusal before
        // calling it; gildedBlitz looks for its target first for that reason.
        plugin.getAbilityManager().setCooldown(player, LADDER_KEY,
                plugin.getConfig().getInt("gold.awakened.ladder.cooldown", 180));
        return true;
    }

    /**
     * Prophet's Ladder - a golden line along the player's aim. Enemies touching it are pulled toward
     * its middle for half a second, then damaged and made unfortunate.
     */
    private void prophetsLadder(Player player) {
        if (!ladderReady(player)) return;

        double length = plugin.getConfig().getDouble("gold.awakened.ladder.length", 20.0);
        double damage = plugin.getConfig().getDouble("gold.awakened.ladder.damage", 9.0);
        int unfortunate = plugin.getConfig().getInt("gold.awakened.ladder.unfortunate-seconds", 10);

        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection().normalize();
        // The midpoint of the line, 10 blocks out by default, is where caught enemies are pulled.
        Location middle = eye.clone().add(dir.clone().multiply(length / 2.0));

        // The line is drawn first - and every enemy touching it gets caught
        Set<LivingEntity> caught = new HashSet<>();
        // Samples every 0.5 blocks up to the full length, even through blocks; enemies within 1.6
        // of any sample are caught, and the set holds each one once.
        for (double d = 0.5; d <= length; d += 0.5) {
            Location at = eye.clone().add(dir.clone().multiply(d));
            // d * 2 is even only at whole-block distances, so particles appear on every other
            // sample: at 1.0, 2.0 and so on.
            if ((int) (d * 2) % 2 == 0) {
                player.getWorld().spawnParticle(Particle.DUST, at, 2, 0.15, 0.15, 0.15, 0,
                        new Particle.DustOptions(PALE_GOLD, 2f));
            }
            for (LivingEntity e : at.getNearbyLivingEntities(1.6)) {
                if (isEnemy(player, e)) caught.add(e);
            }
        }
        player.getWorld().playSound(eye, Sound.BLOCK_BEACON_ACTIVATE, 1.6f, 1.4f);

        // Half a second of pulling, then the strike
        new BukkitRunnable() {
            int t;

            @Override
            public void run() {
                // Runs with t 0 to 9 pull; the eleventh run strikes and ends, about half a second
                // after the cast.
                if (t++ >= 10) {
                    for (LivingEntity e : caught) {
                        // Entities that died or became invalid during the pull are skipped.
                        if (!e.isValid() || e.isDead()) continue;
                        e.damage(damage, player);
                        if (e instanceof Player victim) {
                            // Only players get Unfortunate; other living entities just take the
                            // damage.
                            WealthAbilities.afflictUnfortunate(plugin, victim, unfortunate);
                        }
                        e.getWorld().spawnParticle(Particle.DUST, e.getLocation().add(0, 1, 0), 25,
                                0.4, 0.6, 0.4, 0, new Particle.DustOptions(GOLD, 1.8f));
                    }
                    middle.getWorld().playSound(middle, Sound.BLOCK_ANVIL_LAND, 1.2f, 1.4f);
                    cancel();
                    return;
                }

                // Drag the caught toward the middle
                for (LivingEntity e : caught) {
                    if (!e.isValid() || e.isDead()) continue;
                    Vector pull = middle.toVector().subtract(e.getLocation().toVector());
                    // Only entities more than one block from the middle are pulled, at a fixed
                    // speed of 0.7, so those already there are left still.
                    if (pull.lengthSquared() > 1.0) e.setVelocity(pull.normalize().multiply(0.7));
                }
                middle.getWorld().spawnParticle(Particle.DUST, middle, 12, 0.5, 0.5, 0.5, 0,
                        new Particle.DustOptions(GOLD, 1.6f));
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Gilded Blitz - pulls the enemy in the player's aim toward them, strips regeneration,
     * resistance and absorption, and damages them.
     */
    private void gildedBlitz(Player player) {
        double reach = plugin.getConfig().getDouble("gold.awakened.blitz.range", 16.0);
        RayTraceResult trace = player.getWorld().rayTraceEntities(
                player.getEyeLocation(), player.getEyeLocation().getDirection(), reach, 0.8,
                e -> e instanceof LivingEntity && isEnemy(player, (LivingEntity) e));
        // The target is found before ladderReady, so a miss does not spend the shared Ladder /
        // Blitz cooldown.
        if (trace == null || !(trace.getHitEntity() instanceof LivingEntity target)) {
            player.sendMessage("§6Gilded Blitz §7needs an enemy in sight.");
            return;
        }
        if (!ladderReady(player)) return;

        double damage = plugin.getConfig().getDouble("gold.awakened.blitz.damage", 7.0);

        // To you - whether they want to be close or not.
        Vector pull = player.getLocation().toVector().subtract(target.getLocation().toVector());
        // The pull grows with distance: a target 8 blocks away gets a horizontal push of 2.0, one
        // 2 blocks away gets 0.5, and the upward 0.4 lifts them clear of the ground.
        target.setVelocity(pull.multiply(0.25).setY(0.4));

        // Strip the defensive effects
        for (PotionEffectType type : List.of(PotionEffectType.REGENERATION,
                PotionEffectType.RESISTANCE, PotionEffectType.ABSORPTION)) {
            target.removePotionEffect(type);
        }
        // Zeroing the absorption amount as well as removing the effect clears absorption hearts
        // that the effect removal alone leaves.
        target.setAbsorptionAmount(0);

        // Damage comes after the stripping, so the removed Resistance no longer reduces it.
        target.damage(damage, player);
        target.getWorld().spawnParticle(Particle.DUST, target.getLocation().add(0, 1, 0), 30, 0.4, 0.6, 0.4,
                0, new Particle.DustOptions(GOLD, 1.8f));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.2f, 1.6f);
    }

    // ==================================================================
    // MARK OF THE BEAST
    // ==================================================================

    private int markCharges(Player player) {
        // The maximum charge count comes from the config, 2 by default.
        int max = plugin.getConfig().getInt("gold.awakened.mark.charges", 2);
        List<Long> refills = markRefills.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        refills.removeIf(at -> at <= now);
        return Math.max(0, max - refills.size());
    }

    /** Remaining Mark of the Beast charges. */
    public int getMarkCharges(Player player) {
        return markCharges(player);
    }

    /**
     * Mark of the Beast - a short beam that damages every enemy on its line once. Uses charges and
     * has a minimum delay between shots.
     */
    private void markOfTheBeast(Player player) {
        long now = System.currentTimeMillis();
        // The minimum gap between shots, 5000 ms by default.
        long gap = plugin.getConfig().getInt("gold.awakened.mark.delay-seconds", 5) * 1000L;

        Long last = lastMark.get(player.getUniqueId());
        // The gap is checked before the charges; 3.2 seconds remaining is shown as 4.
        if (last != null && now - last < gap) {
            player.sendMessage("§6Mark of the Beast §7is ready again in §c"
                    + (int) Math.ceil((gap - (now - last)) / 1000.0) + "s");
            return;
        }
        if (markCharges(player) <= 0) {
            // With a positive maximum and no charge left, the list holds at least that many
            // pending times, and its minimum is the soonest refill.
            long next = Collections.min(markRefills.get(player.getUniqueId()));
            player.sendMessage("§6Mark of the Beast §7has no charge. Next in §c"
                    + (int) Math.ceil((next - now) / 1000.0) + "s");
            return;
        }

        // The refill time and lastMark are both set from the same now, so the gap and the charge
        // both start at this press.
        markRefills.get(player.getUniqueId())
                .add(now + plugin.getConfig().getInt("gold.awakened.mark.charge-seconds", 90) * 1000L);
        lastMark.put(player.getUniqueId(), now);

        double range = plugin.getConfig().getDouble("gold.awakened.mark.range", 7.0);
        double damage = plugin.getConfig().getDouble("gold.awakened.mark.damage", 13.0);

        // The beam stops at the first solid block
        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection().normalize();
        Set<UUID> hit = new HashSet<>();
        // Steps 0.3 blocks from 0.5 to the range, 7 by default, and stops before drawing at the
        // first solid block, so this beam never passes through a wall.
        for (double d = 0.5; d <= range; d += 0.3) {
            Location at = eye.clone().add(dir.clone().multiply(d));
            if (!at.getBlock().isPassable()) break;
            player.getWorld().spawnParticle(Particle.DUST, at, 4, 0.12, 0.12, 0.12, 0,
                    new Particle.DustOptions(Color.fromRGB(150, 20, 20), 2.2f));
            player.getWorld().spawnParticle(Particle.DUST, at, 2, 0.05, 0.05, 0.05, 0,
                    new Particle.DustOptions(GOLD, 1.2f));
            for (LivingEntity e : at.getNearbyLivingEntities(0.9)) {
                // Each enemy is damaged once per shot even when several samples reach it.
                if (!isEnemy(player, e) || !hit.add(e.getUniqueId())) continue;
                e.damage(damage, player);
            }
        }
        player.getWorld().playSound(eye, Sound.ENTITY_WITHER_SHOOT, 1.4f, 0.6f);
        // Re-counting after the spend shows what is left, for example 1/2 after the first shot
        // from full.
        player.sendMessage("§6Mark of the Beast §7- §e" + markCharges(player) + "§7/"
                + plugin.getConfig().getInt("gold.awakened.mark.charges", 2) + " charges left");
    }

    // ==================================================================
    // GILDED WRATH
    // ==================================================================

    /**
     * Gilded Wrath - pulls nearby enemies in for a second, then explodes around the player. Damage
     * falls off with distance; hit players get random debuffs and a gem lock.
     */
    private void gildedWrath(Player player) {
        int left = plugin.getAbilityManager().getRemainingCooldown(player, WRATH_KEY);
        if (left > 0) {
            player.sendMessage("§6Gilded Wrath §7recharges in §c" + left + "s");
            return;
        }
        // The cooldown is set at cast, so it is spent even if the explosion never happens.
        plugin.getAbilityManager().setCooldown(player, WRATH_KEY,
                plugin.getConfig().getInt("gold.awakened.wrath.cooldown", 50));

        double radius = plugin.getConfig().getDouble("gold.awakened.wrath.radius", 8.0);
        double maxDamage = plugin.getConfig().getDouble("gold.awakened.wrath.max-damage", 30.0);
        int lockSeconds = plugin.getConfig().getInt("gold.awakened.wrath.gem-lock-seconds", 20);

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.6f, 0.5f);

        // Inhale for a second, then explode
        new BukkitRunnable() {
            int t;

            @Override
            public void run() {
                // If the caster quits or dies during the inhale, the task ends with no explosion.
                if (!player.isOnline() || player.isDead()) {
                    cancel();
                    return;
                }
                // The centre follows the caster each tick, one block above their feet.
                Location centre = player.getLocation().add(0, 1, 0);
                // Runs with t 0 to 19 inhale; the run with t at 20 explodes.
                if (t < 20) {
                    // Charge-up: anything nearby is dragged in
                    for (LivingEntity e : centre.getNearbyLivingEntities(radius)) {
                        if (!isEnemy(player, e)) continue;
                        // Enemies in range are pulled toward the centre at speed 0.4 on every
                        // inhale tick.
                        e.setVelocity(centre.toVector().subtract(e.getLocation().toVector())
                                .normalize().multiply(0.4));
                    }
                    // The ring shrinks toward the caster: with the default radius 8 it is 8 at t
                    // 0, 4 at t 10 and 0.4 at t 19.
                    double r = radius * (1.0 - t / 20.0);
                    for (int i = 0; i < 16; i++) {
                        // Sixteen evenly spaced points, rotated 0.3 radians further each tick.
                        double a = Math.PI * 2 * i / 16 + t * 0.3;
                        player.getWorld().spawnParticle(Particle.DUST, centre.clone()
                                        .add(Math.cos(a) * r, 0, Math.sin(a) * r),
                                1, 0, 0, 0, 0, new Particle.DustOptions(GOLD, 1.6f));
                    }
                    t++;
                    return;
                }

                // Boom
                player.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, centre, 1);
                player.getWorld().playSound(centre, Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.8f);

                for (LivingEntity e : centre.getNearbyLivingEntities(radius)) {
                    if (!isEnemy(player, e)) continue;
                    double dist = e.getLocation().distance(centre);
                    // Damage falls off with distance but never below a quarter: at 2 blocks of
                    // radius 8 it is 30 × 0.75 = 22.5; at 7 blocks the factor 0.125 is raised to
                    // 0.25, giving 7.5.
                    e.damage(maxDamage * Math.max(0.25, 1.0 - dist / radius), player);
                    // Knocked outward at speed 1.6 with a fixed upward 0.6.
                    e.setVelocity(e.getLocation().toVector().subtract(centre.toVector()).normalize()
                            .multiply(1.6).setY(0.6));

                    if (e instanceof Player victim) {
                        // Only players get debuffs and a gem lock, and the lock is skipped when
                        // there is no gem lock manager.
                        randomDebuffs(player, victim);
                        if (plugin.getGemLockManager() != null) {
                            plugin.getGemLockManager().lock(victim, lockSeconds);
                        }
                    }
                }
                // A single explosion, then the timer stops.
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Wrath debuffs: 1-2 picked at random. */
    private void randomDebuffs(Player caster, Player victim) {
        int seconds = plugin.getConfig().getInt("gold.awakened.wrath.debuff-seconds", 10);
        // Shuffling the six ids and taking the first one or two means a victim never gets the same
        // effect twice from one cast.
        List<Integer> pool = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
        Collections.shuffle(pool);
        // nextInt(2) returns 0 or 1, so count is 1 or 2.
        int count = 1 + ThreadLocalRandom.current().nextInt(2);
        List<String> names = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            switch (pool.get(i)) {
                case 0 -> {
                    // seconds × 20 converts to ticks: the default 10 gives 200 ticks, and
                    // amplifier 0 is level I.
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, seconds * 20, 0));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, seconds * 20, 0));
                    names.add("Frailer");
                }
                case 1 -> {
                    // Iterates over a copy because removing effects changes the live collection.
                    for (PotionEffect effect : new ArrayList<>(victim.getActivePotionEffects())) {
                        victim.removePotionEffect(effect.getType());
                    }
                    names.add("Nullify");
                }
                case 2 -> {
                    // Item Lock is named only when lockHeldItem reports that it locked something.
                    if (WealthAbilities.lockHeldItem(plugin, victim, seconds)) names.add("Item Lock");
                }
                case 3 -> {
                    WealthAbilities.afflictUnfortunate(plugin, victim, seconds);
                    names.add("Unfortunate");
                }
                case 4 -> {
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, seconds * 20, 1));
                    names.add("Heart Drainer");
                }
                // The default branch takes id 5, the only value left.
                default -> {
                    heartLock(victim, seconds);
                    names.add("Heart Lock");
                }
            }
        }
        // names is empty only when the single pick was an Item Lock that failed, in which case no
        // message is sent.
        if (!names.isEmpty()) {
            victim.sendMessage("§6§lGilded Wrath §7- " + String.join(", ", names)
                    + " §7(" + seconds + "s)");
        }
    }

    /** Heart Lock - caps max health at the victim's current health for a while. */
    private void heartLock(Player victim, int seconds) {
        AttributeInstance attr = victim.getAttribute(Attributes.maxHealth());
        if (attr == null) return;
        // Any existing lock is cleared first, so attr.getValue() below is the uncapped maximum and
        // locks never stack.
        for (AttributeModifier m : new ArrayList<>(attr.getModifiers())) {
            if (heartLockKey.equals(m.getKey())) attr.removeModifier(m);
        }
        // The old lock's removal goes with it, so it can't cut a new lock short.
        BukkitTask pending = heartLockEnds.remove(victim.getUniqueId());
        if (pending != null) pending.cancel();
        // Lower the ceiling to the current health
        double reduction = victim.getHealth() - attr.getValue();
        // reduction is health minus maximum: at 12 health of 20 it is -8 and the maximum becomes
        // 12. At full health it is 0 and nothing is added, leaving the earlier lock cleared.
        if (reduction >= 0) return;
        // Transient, so a lock still on when the victim quits is not saved with them.
        attr.addTransientModifier(new AttributeModifier(heartLockKey, reduction, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
        // The removal task is stored so a later heartLock can cancel it; when it runs it drops its
        // own map entry, then every modifier carrying the key.
        heartLockEnds.put(victim.getUniqueId(), Bukkit.getScheduler().runTaskLater(plugin, () -> {
            heartLockEnds.remove(victim.getUniqueId());
            // The attribute is read again when the task runs, rather than reusing the one from the
            // cast.
            AttributeInstance a = victim.getAttribute(Attributes.maxHealth());
            if (a == null) return;
            for (AttributeModifier m : new ArrayList<>(a.getModifiers())) {
                if (heartLockKey.equals(m.getKey())) a.removeModifier(m);
            }
        }, seconds * 20L));
    }

    // ==================================================================
    // GILDED HEAVEN
    // ==================================================================

    /**
     * Gilded Heaven - launches the caster and nearby enemies upward, builds a temporary sandstone
     * sphere above the launch point, and when the caster lands (or time runs out) bursts it,
     * damaging the launched enemies near it.
     */
    private void gildedHeaven(Player player) {
        int left = plugin.getAbilityManager().getRemainingCooldown(player, HEAVEN_KEY);
        if (left > 0) {
            player.sendMessage("§6Gilded Heaven §7recharges in §c" + left + "s");
            return;
        }
        // The ground check comes before the cooldown is set, so casting in the air spends nothing.
        if (!player.isOnGround()) {
            player.sendMessage("§6Gilded Heaven §7needs solid ground under you.");
            return;
        }
        plugin.getAbilityManager().setCooldown(player, HEAVEN_KEY,
                plugin.getConfig().getInt("gold.awakened.heaven.cooldown", 300));

        double radius = plugin.getConfig().getDouble("gold.awakened.heaven.radius", 8.0);
        // The launch speed is capped at 3.9 and the planet radius kept at 3 or more, whatever the
        // config holds.
        double launch = Math.min(3.9, plugin.getConfig().getDouble("gold.awakened.heaven.launch", 2.4));
        int planet = Math.max(3, plugin.getConfig().getInt("gold.awakened.heaven.planet-radius", 6));
        double damage = plugin.getConfig().getDouble("gold.awakened.heaven.damage", 16.0);

        // The block at the caster's feet, shifted to its middle on x and z, anchors the range
        // check and the sphere.
        Location ground = player.getLocation().getBlock().getLocation().add(0.5, 0, 0.5);

        // The caster plus every enemy player in range gets launched
        List<Player> caught = new ArrayList<>();
        // The caster is always in the list, and first.
        caught.add(player);
        for (Player p : ground.getWorld().getPlayers()) {
            // Only players in the caster's world are considered, compared by squared distance:
            // with the default radius 8, anyone within 64 squared.
            if (p.getLocation().distanceSquared(ground) <= radius * radius && isEnemy(player, p)) {
                caught.add(p);
            }
        }

        Set<UUID> shaded = new HashSet<>();
        for (Player p : caught) {
            // Ids go into heavenBound before the launch, so onFall cancels the fall damage that
            // follows it.
            heavenBound.add(p.getUniqueId());
            // Velocity is replaced by a straight vertical push, so horizontal motion is dropped.
            p.setVelocity(new Vector(0, launch, 0));

            // The sky turns gold only for players on the normal world time; custom player times are left alone.
            if (p.isPlayerTimeRelative() && p.getPlayerTimeOffset() == 0) {
                DreamSky.golden(p);
                // shaded records who got the gold sky, so only they are reset later.
                shaded.add(p.getUniqueId());
            }
        }

        player.getWorld().playSound(ground, Sound.BLOCK_BEACON_ACTIVATE, 2f, 0.6f);
        player.getWorld().playSound(ground, Sound.ENTITY_WIND_CHARGE_WIND_BURST, 2f, 0.5f);

        // Centre of the sandstone sphere, above the launch point
        Location centre = ground.clone().add(0, planet, 0);
        // Holds only blocks this cast turned into sandstone, so cleanup touches nothing else.
        List<Block> placed = new ArrayList<>();

        new BukkitRunnable() {
            int t;

            @Override
            public void run() {
                // t is incremented first, so the first run, one tick after the cast, sees t = 1.
                t++;

                // First second: gold trail behind everyone caught.
                if (t <= 20) {
                    // The trail is drawn on runs 1 to 20 for every caught player still online.
                    for (Player p : caught) {
                        if (p.isOnline()) {
                            p.getWorld().spawnParticle(Particle.DUST, p.getLocation(), 6, 0.3, 0.3, 0.3, 0,
                                    new Particle.DustOptions(GOLD, 1.6f));
                        }
                    }
                }

                // Build a hollow sandstone shell, only in air blocks
                if (t == 15) {
                    // Built once at t 15, while the launched players are still rising toward it.
                    for (int x = -planet; x <= planet; x++) {
                        for (int y = -planet; y <= planet; y++) {
                            for (int z = -planet; z <= planet; z++) {
                                double d = Math.sqrt(x * x + y * y + z * z);
                                // Keeps cells whose distance from the centre is above planet - 1.2
                                // and at most planet: with planet 6, between 4.8 and 6, a shell
                                // about a block thick.
                                if (d > planet || d <= planet - 1.2) continue;
                                Block b = centre.clone().add(x, y, z).getBlock();
                                if (b.getType().isAir()) {
                                    // Only air is replaced, and physics is off, so placing the
                                    // shell triggers no neighbour updates.
                                    b.setType(Material.SMOOTH_SANDSTONE, false);
                                    placed.add(b);
                                }
                            }
                        }
                    }
                    centre.getWorld().playSound(centre, Sound.BLOCK_SAND_PLACE, 2f, 0.5f);
                }

                // End once the caster lands, leaves, dies, or after 8 seconds.
                boolean landed = t > 25 && player.isOnline() && player.isOnGround();
                // Landing, reaching t 160 (eight seconds), quitting or dying each fall through to
                // the burst below.
                if (!landed && t < 160 && player.isOnline() && !player.isDead()) return;
                cancel();

                Location top = centre.clone().add(0, planet, 0);
                centre.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, top, 2);
                centre.getWorld().spawnParticle(Particle.BLOCK, centre, 300,
                        planet * 0.6, planet * 0.6, planet * 0.6, 0,
                        Material.SAND.createBlockData());
                centre.getWorld().playSound(centre, Sound.ENTITY_GENERIC_EXPLODE, 2.5f, 0.6f);

                // Damage the launched enemies still near the sphere
                for (Player p : caught) {
                    // The caster is skipped by identity, and so are offline, dead and other-world
                    // players.
                    if (p == player || !p.isOnline() || p.isDead()) continue;
                    if (p.getWorld() != centre.getWorld()) continue;
                    // Enemies within planet + 6 of the centre, 12 blocks by default, take the
                    // burst damage.
                    if (p.getLocation().distance(centre) <= planet + 6.0) p.damage(damage, player);
                }

                // Remove the placed sandstone
                for (Block b : placed) {
                    // Only blocks still smooth sandstone are cleared, so any block changed since
                    // it was placed is left alone.
                    if (b.getType() == Material.SMOOTH_SANDSTONE) b.setType(Material.AIR, false);
                }

                // The real sky returns after a second; fall protection lasts five.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Only players who got the gold sky and are still online are reset.
                    for (Player p : caught) {
                        if (shaded.contains(p.getUniqueId()) && p.isOnline()) DreamSky.reset(p);
                    }
                }, 20L);

                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // heavenBound is cleared 100 ticks after the burst, so a long fall after the
                    // sphere bursts is still protected; the caster is removed too.
                    for (Player p : caught) heavenBound.remove(p.getUniqueId());
                }, 100L);
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    // ==================================================================
    // PASSIVES
    // ==================================================================

    private void passiveTick() {
        // Every 10th run of a 2-tick timer is once every 20 ticks, one second.
        boolean prophecyTick = passiveRuns++ % 10 == 0;   // once a second is plenty for attributes
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Being awake needs energy above 1; a player at 1 or below loses Prophecy and Midas
            // Touch.
            boolean awake = isAwakened(player) && plugin.getEnergyManager().getEnergy(player) > 1;
            // Prophecy runs for every online player, not only awakened ones, so the bonus comes
            // off once a player stops qualifying.
            if (prophecyTick) prophecy(player, awake);
            // Midas Touch runs on every pass, every 2 ticks.
            if (awake) midasTouch(player);
        }
    }

    /**
     * Prophecy - bonus max health while awakened. Removing it clamps current health to the new
     * maximum.
     */
    private void prophecy(Player player, boolean awake) {
        AttributeInstance attr = player.getAttribute(Attributes.maxHealth());
        if (attr == null) return;
        AttributeModifier current = null;
        // Scans all modifiers for the Prophecy key; if several matched, the last one found is
        // kept.
        for (AttributeModifier m : attr.getModifiers()) {
            if (prophecyKey.equals(m.getKey())) current = m;
        }
        double bonus = plugin.getConfig().getDouble("gold.awakened.prophecy-health", 20.0);
        // Adds only when none is present, so repeated ticks never stack; the default 20 adds ten
        // hearts.
        if (awake && current == null) {
            attr.addModifier(new AttributeModifier(prophecyKey, bonus, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
        } else if (!awake && current != null) {
            attr.removeModifier(current);
            // After removal health is clamped: a player at 35 health whose maximum falls back to
            // 20 drops to 20.
            if (player.getHealth() > attr.getValue()) player.setHealth(attr.getValue());
        }
    }

    /** Midas Touch - freezes nearby ender pearls and wind charges from others and removes them after 3 seconds. */
    private void midasTouch(Player player) {
        // Checks a 5-block box around the player on every pass.
        for (Entity e : player.getNearbyEntities(5.0, 5.0, 5.0)) {
            if (!(e instanceof EnderPearl) && !(e instanceof AbstractWindCharge)) continue;
            Projectile projectile = (Projectile) e;
            // The holder's own projectiles and those from shooters isTrusted accepts fly on.
            if (player.equals(projectile.getShooter())) continue;
            if (projectile.getShooter() instanceof Player shooter && isTrusted(player, shooter)) continue;
            // A frozen projectile has no gravity and near-zero speed; skipping those means each
            // projectile is frozen and scheduled for removal only once.
            if (!projectile.hasGravity() && !(projectile.getVelocity().lengthSquared() > 1.0E-6)) continue;

            projectile.setVelocity(new Vector());
            projectile.setGravity(false);
            // Wind charges also carry their own acceleration, which is zeroed so they stay put.
            if (projectile instanceof AbstractWindCharge charge) charge.setAcceleration(new Vector());

            projectile.getWorld().spawnParticle(Particle.DUST, projectile.getLocation(), 8,
                    0.15, 0.15, 0.15, 0, new Particle.DustOptions(GOLD, 1.2f));
            projectile.getWorld().playSound(projectile.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.8f, 1.8f);

            // Removed 60 ticks (three seconds) later if it still exists.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (projectile.isValid()) projectile.remove();
            }, 60L);
        }
    }

    /**
     * Ichor - a chance on melee hit to knock one utility item out of the victim's storage; it drops
     * at the victim's location.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIchor(EntityDamageByEntityEvent event) {
        // Only hits where a player is the direct damager count, so projectile damage does not
        // trigger Ichor.
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (!(event.getEntity() instanceof Player victim)) return;
        // Uses the same energy-above-1 rule as the passive loop.
        if (!isAwakened(attacker) || plugin.getEnergyManager().getEnergy(attacker) <= 1) return;
        if (isTrusted(attacker, victim)) return;
        double chance = plugin.getConfig().getDouble("gold.awakened.ichor-chance", 0.08);
        // nextDouble returns a value in [0, 1), so with 0.08 Ichor fires on 8% of qualifying hits.
        if (ThreadLocalRandom.current().nextDouble() >= chance) return;

        // Storage contents are the main inventory slots, without armour or off hand, and their
        // indexes match the slots setItem uses below.
        ItemStack[] contents = victim.getInventory().getStorageContents();
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && ICHOR_ITEMS.contains(contents[i].getType())) candidates.add(i);
        }
        if (candidates.isEmpty()) return;

        // One matching slot is picked at random, and the whole stack in it is taken.
        int slot = candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
        ItemStack dropped = contents[slot];
        // The slot is emptied before the drop, so the stack is moved rather than duplicated.
        victim.getInventory().setItem(slot, null);
        victim.getWorld().dropItemNaturally(victim.getLocation(), dropped);

        victim.getWorld().spawnParticle(Particle.DUST, victim.getLocation().add(0, 1, 0), 15,
                0.3, 0.4, 0.3, 0, new Particle.DustOptions(GOLD, 1.2f));
        // The type name is lower-cased with underscores turned into spaces, so ENDER_PEARL reads
        // "ender pearl".
        victim.sendMessage("§6§oIchor shook loose your "
                + dropped.getType().name().toLowerCase().replace('_', ' ') + "!");
    }

    /** No fall damage for Golden Drill riders and players launched by Gilded Heaven. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFall(EntityDamageEvent event) {
        // Only fall damage is considered; all other causes pass untouched.
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        UUID id = event.getEntity().getUniqueId();
        // Runs at HIGH priority and skips events already cancelled.
        if (drilling.contains(id) || heavenBound.contains(id)) event.setCancelled(true);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Strips the Prophecy bonus and clamps health as the player leaves; passiveTick adds it
        // back once they qualify again.
        prophecy(event.getPlayer(), false);
        // The drill task itself stops on its next run because the player is offline.
        drilling.remove(event.getPlayer().getUniqueId());
    }

    // ==================================================================
    // HELPERS
    // ==================================================================

    private boolean isTrusted(Player owner, Player other) {
        // With no trusted-players manager, isTrusted is false for everyone, so only the other
        // enemy checks apply.
        return plugin.getTrustedPlayersManager() != null
                && plugin.getTrustedPlayersManager().isTrusted(owner, other);
    }

    /** Valid target: alive, not the caster, not a trusted player, not in creative or spectator. */
    private boolean isEnemy(Player owner, LivingEntity e) {
        // The caster and dead entities are never targets.
        if (e.equals(owner) || e.isDead()) return false;
        if (e instanceof Player p) {
            return !isTrusted(owner, p)
                    && p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR;
        }
        // Every other living entity that is not a player counts as an enemy.
        return true;
    }

    /** Break everything breakable in a ball around the given centre. */
    private void breakAround(Player player, Location centre, double radius) {
        // For radius 1.5, r is 2, but only offsets with squared length up to 2.25 pass: (1,1,0)
        // stays, (1,1,1) and (2,0,0) drop out, leaving 19 cells.
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > radius * radius) continue;
                    Block b = centre.clone().add(x, y, z).getBlock();
                    // Passable blocks such as air are skipped without calling tryBreak.
                    if (b.isPassable()) continue;
                    tryBreak(player, b);
                }
            }
        }
    }

    private boolean tryBreak(Player player, Block block) {
        // Negative hardness marks unbreakable types; bedrock is also checked by name.
        if (block.getType().getHardness() < 0 || block.getType() == Material.BEDROCK) return false;
        // A BlockBreakEvent is fired as the caster so other listeners can cancel it; a cancelled
        // event returns false, which makes fireRay stop there.
        BlockBreakEvent check = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(check);
        if (check.isCancelled()) return false;
        // breakNaturally drops the block's items as a normal break would.
        block.breakNaturally();
        return true;
    }

    /**
     * Hours and minutes from an hour up, minutes and seconds from a minute up: 10800 gives "3h
     * 0m", 125 gives "2m 5s", 45 gives "45s".
     */
    private String formatLong(int seconds) {
        if (seconds >= 3600) {
            return seconds / 3600 + "h " + (seconds % 3600) / 60 + "m";
        }
        if (seconds >= 60) {
            return seconds / 60 + "m " + seconds % 60 + "s";
        }
        return seconds + "s";
    }
}
