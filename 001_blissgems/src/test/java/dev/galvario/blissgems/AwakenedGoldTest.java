/*
 * Drives the awakened gold gem through the ServerTest harness. Each test sets up players with
 * gold() or console commands, casts with "bliss ability:<slot>" as that player, advances ticks,
 * and asserts on health, velocity, blocks, player time and chat. Whether the gem sits in the main
 * hand or the off hand picks which ability set of a moveset fires, which is why toOffHand runs
 * before some casts. Further tests cover trust, the gold admin command and its survival across a
 * restart, ban keys and refusal messages.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galvario.blissgems.abilities.AwakenedGold;
import dev.galvario.blissgems.utils.Attributes;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class AwakenedGoldTest extends ServerTest {

    /** A player holding a gold gem in the main hand, with 8 souls, awakened, on that moveset. */
    private Player gold(String name, int moveset) {
        Player p = join(name);
        plugin.getGemManager().giveGem(p, "gold", 1);
        // Eight souls is the count awakening asks for, as the refusal in dispatchRefusals shows,
        // so the awaken command that follows succeeds.
        console("bliss gold " + name + " souls 8");
        console("bliss gold " + name + " awaken");
        console("bliss gold " + name + " moveset " + moveset);
        return p;
    }

    /**
     * Moves a copy of the main-hand gem to the off hand and empties the main hand, so later casts
     * use the off-hand set, as in the Golden Drill and Gilded Blitz tests.
     */
    private static void toOffHand(Player p) {
        PlayerInventory inv = p.getInventory();
        inv.setItemInOffHand(inv.getItemInMainHand().clone());
        inv.setItemInMainHand(null);
    }

    private Location at(double x, double y, double z) { return new Location(world(), x, y, z); }

    private Zombie zombie(double x, double y, double z) { return world().spawn(at(x, y, z), Zombie.class); }

    /**
     * Sends a synthetic 10-damage fall event through the listeners and reports whether one
     * cancelled it; the tests use this to detect fall immunity.
     */
    private boolean fallCancelled(Player p) {
        EntityDamageEvent fall = new EntityDamageEvent(p, DamageCause.FALL, 10);
        call(fall);
        return fall.isCancelled();
    }

    @Test
    void snapDamagesAndLocksOthersButSparesTrusted() {
        // Bob is an untrusted gem holder and Carol is trusted by Alice, so one snap should hurt
        // only Bob: 20 down to 13 is 7 damage, while Carol stays at 20.
        Player a = gold("Alice", 1), b = join("Bob"), c = join("Carol");
        plugin.getGemManager().giveGem(b, "fire", 1);
        as(a, "bliss trust Carol");
        as(a, "bliss ability:main");
        assertEquals(13, b.getHealth(), 1e-9);
        assertEquals(20, c.getHealth(), 1e-9);
        assertTrue(heard(c, "Alice snapped. Disabled: Bob"));
        assertTrue(heard(b, "SNAP! Your gem has been disabled for 60s"));
        as(b, "bliss ability:main");
        assertTrue(heard(b, "Your gem is disabled for 60s"));
        // A second snap is on cooldown and deals nothing, so Bob stays at 13; the message names
        // Golden Drill too.
        as(a, "bliss ability:main");
        assertTrue(heard(a, "Snap and Golden Drill recharge in"));
        assertEquals(13, b.getHealth(), 1e-9);
    }

    @Test
    void moveset1MainHandRaylerViolaNeedsChargesAndWrath() {
        Player a = gold("Alice", 1);
        Zombie z = zombie(0.5, 64, 3);
        // Rayler spends one of three charges and moves Alice past the zombie standing at z 3.
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Rayler - 2/3 charges left"));
        assertEquals(5.5, a.getLocation().getZ(), 1e-9); // blinked behind the zombie
        as(a, "bliss ability:quaternary");
        assertTrue(heard(a, "Gilded Viola needs all 3 Rayler charges"));
        double before = z.getHealth();
        as(a, "bliss ability:tertiary");
        // Wrath lands late: no damage after 10 ticks, some damage by 25.
        ticks(10);
        assertEquals(before, z.getHealth(), 1e-9);
        ticks(15);
        assertTrue(z.getHealth() < before);
        as(a, "bliss ability:tertiary");
        assertTrue(heard(a, "Gilded Wrath recharges in"));
    }

    @Test
    void moveset1OffHandGoldenDrillAndGildedViola() {
        Player a = gold("Alice", 1);
        toOffHand(a);
        a.teleport(new Location(world(), 0.5, 64, 0.5, 0, 45)); // looking down and ahead
        world().getBlockAt(0, 64, 1).setType(Material.STONE);
        Zombie z = zombie(0.5, 64, 2);
        as(a, "bliss ability:main");
        ticks(10);
        assertEquals(Material.AIR, world().getBlockAt(0, 64, 1).getType());
        // The drill pushes Alice forward, deals the zombie 1.5 (20 to 18.5) and leaves her immune
        // to fall damage.
        assertTrue(a.getVelocity().getZ() > 0.5);
        assertEquals(18.5, z.getHealth(), 1e-9);
        assertTrue(fallCancelled(a));
        as(a, "bliss ability:main");
        assertTrue(heard(a, "Snap and Golden Drill recharge in"));
        // From the off hand, secondary is Gilded Viola, which kills the zombie outright and then
        // has a three-hour cooldown.
        as(a, "bliss ability:secondary");
        assertTrue(z.isDead());
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Gilded Viola recharges in 3h 0m"));
    }

    @Test
    void moveset2LadderMarkAndBlitz() {
        Player a = gold("Alice", 2), b = join("Bob");
        // Bob stands at z 9. The ladder strikes after a delay: he is unharmed at 5 ticks and at 11
        // health (9 damage) by 15, with Unluck applied.
        b.teleport(at(0.5, 64, 9));
        as(a, "bliss ability:main");
        ticks(5);
        assertEquals(20, b.getHealth(), 1e-9);
        ticks(10);
        assertEquals(11, b.getHealth(), 1e-9);
        assertTrue(heard(b, "Unfortunate") && b.hasPotionEffect(PotionEffectType.UNLUCK));
        as(a, "bliss ability:main");
        assertTrue(heard(a, "Prophet's Ladder and Gilded Blitz recharge in 3m"));
        // Mark of the Beast has two charges, and the reply to the second cast is its recharge
        // notice.
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Mark of the Beast - 1/2 charges left"));
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Mark of the Beast is ready again in"));

        // Dave casts from x 100.5, so Blitz first finds no enemy. A zombie placed at z 8 then
        // takes 7 damage (20 to 13) and is pushed toward negative z, back toward Dave.
        Player d = gold("Dave", 2);
        toOffHand(d);
        d.teleport(at(100.5, 64, 0.5));
        as(d, "bliss ability:main");
        assertTrue(heard(d, "Gilded Blitz needs an enemy in sight"));
        Zombie z = zombie(100.5, 64, 8);
        as(d, "bliss ability:main");
        assertEquals(13, z.getHealth(), 1e-9);
        assertTrue(z.getVelocity().getZ() < 0);
        as(d, "bliss ability:main");
        assertTrue(heard(d, "recharge in"));
    }

    @Test
    void gildedHeavenLaunchesGildsTheSkyAndBursts() {
        Player a = gold("Alice", 2), b = join("Bob");
        // With no solid block under Alice the cast is refused; stone at y 63 gives her ground.
        as(a, "bliss ability:quaternary");
        assertTrue(heard(a, "Gilded Heaven needs solid ground"));
        world().getBlockAt(0, 63, 0).setType(Material.STONE);
        as(a, "bliss ability:quaternary");
        // Bob is launched upward faster than 2 along with Alice, the caster's time is pinned to
        // 12300, and fall damage is blocked for both.
        assertTrue(a.getVelocity().getY() > 2 && b.getVelocity().getY() > 2);
        assertFalse(a.isPlayerTimeRelative());
        assertEquals(12300, a.getPlayerTime());
        assertTrue(fallCancelled(a) && fallCancelled(b));
        // At 17 ticks a smooth sandstone block stands at y 76. By 29 ticks Bob is down to 4 health
        // (16 damage) and the block is gone. By 50 ticks Alice's time follows the world again.
        ticks(17);
        assertEquals(Material.SMOOTH_SANDSTONE, world().getBlockAt(0, 76, 0).getType());
        ticks(12);
        assertEquals(4, b.getHealth(), 1e-9);
        assertEquals(Material.AIR, world().getBlockAt(0, 76, 0).getType());
        ticks(21);
        assertTrue(a.isPlayerTimeRelative());
        as(a, "bliss ability:quaternary");
        assertTrue(heard(a, "Gilded Heaven recharges in"));
        ticks(100);
        assertFalse(fallCancelled(a));
    }

    @Test
    void passivesProphecyMidasTouchAndIchor() {
        Player a = gold("Alice", 1), b = join("Bob");
        // After 21 ticks of holding the awakened gem, max health is doubled from 20 to 40.
        ticks(21);
        assertEquals(40, a.getAttribute(Attributes.maxHealth()).getValue(), 1e-9);
        // A pearl thrown by Bob toward Alice is stopped in place with gravity off, while Alice's
        // own pearl keeps its velocity; the frozen pearl is gone by 63 ticks.
        EnderPearl foreign = world().spawn(at(0.5, 65, 3), EnderPearl.class, e -> {
            e.setShooter(b);
            e.setVelocity(new Vector(0, 0, -1));
        });
        EnderPearl own = world().spawn(at(0.5, 65, 3), EnderPearl.class, e -> {
            e.setShooter(a);
            e.setVelocity(new Vector(0, 0, 1));
        });
        ticks(2);
        assertEquals(0, foreign.getVelocity().lengthSquared(), 1e-12);
        assertFalse(foreign.hasGravity());
        assertTrue(own.hasGravity() && own.getVelocity().getZ() == 1);
        ticks(61);
        assertFalse(foreign.isValid());

        // A chance of 1.0 makes Ichor certain, so one hit from Alice removes Bob's whole stack of
        // 4 pearls in slot 3.
        config("gold.awakened.ichor-chance", 1.0);
        b.getInventory().setItem(3, new ItemStack(Material.ENDER_PEARL, 4));
        call(new EntityDamageByEntityEvent(a, b, DamageCause.ENTITY_ATTACK, 1));
        assertNull(b.getInventory().getItem(3));
        assertTrue(heard(b, "Ichor shook loose your ender pearl"));

        // Taking the gem out of hand brings max health back to 20 within 20 ticks and clamps her
        // health from 35 down to 20.
        a.setHealth(35);
        a.getInventory().setItemInMainHand(null); // no gold gem in hand: not awakened
        ticks(20);
        assertEquals(20, a.getAttribute(Attributes.maxHealth()).getValue(), 1e-9);
        assertEquals(20, a.getHealth(), 1e-9);
    }

    @Test
    void aSecondHeartLockKeepsItsFullTime() throws Exception {
        Player b = join("Bob");
        // heartLock is private, so reflection calls it directly with a player and an int of 10.
        Method heartLock = AwakenedGold.class.getDeclaredMethod("heartLock", Player.class, int.class);
        heartLock.setAccessible(true);
        b.setHealth(10);
        heartLock.invoke(plugin.getAwakenedGold(), b, 10);
        ticks(100);
        // A second lock is placed at 8 health, 100 ticks after the first. 101 ticks later it still
        // holds max health at 8, and 100 ticks after that max health is 20 again.
        b.setHealth(8);
        heartLock.invoke(plugin.getAwakenedGold(), b, 10);
        ticks(101);
        assertEquals(8, b.getAttribute(Attributes.maxHealth()).getValue(), 1e-9);
        ticks(100);
        assertEquals(20, b.getAttribute(Attributes.maxHealth()).getValue(), 1e-9);
    }

    @Test
    void trustTogglesAndGoldCommandSetsTheValues() throws Exception {
        Player a = op("Alice"), b = join("Bob");
        as(a, "bliss trust Bob");
        assertTrue(heard(a, "You now trust Bob."));
        // Trust is written to trusted.yml as Bob's UUID at once and removed on the second toggle;
        // an unknown name gets the usage line.
        assertTrue(Files.readString(data("trusted.yml").toPath()).contains(b.getUniqueId().toString()));
        as(a, "bliss trust Bob");
        assertTrue(heard(a, "You no longer trust Bob."));
        assertFalse(Files.readString(data("trusted.yml").toPath()).contains(b.getUniqueId().toString()));
        as(a, "bliss trust Nobody");
        assertTrue(heard(a, "/bliss trust <player>"));

        as(a, "bliss gold Bob");
        assertTrue(heard(a, "Bob - souls 0, awakened no, moveset 1"));
        // An unknown player, non-numeric souls, souls beyond the int range, moveset 3 and an
        // unknown action all get the usage line.
        for (String bad : List.of("bliss gold Nobody", "bliss gold Bob souls x", "bliss gold Bob souls 99999999999", "bliss gold Bob moveset 3", "bliss gold Bob fly")) {
            a.received().clear();
            as(a, bad);
            assertTrue(heard(a, "/bliss gold <player> [souls <n>|awaken|moveset <1|2>]"), bad);
        }
        as(b, "bliss gold Bob souls 8");
        assertTrue(heard(b, "You don't have permission"));
        console("bliss gold Bob souls 8");
        console("bliss gold Bob awaken");
        console("bliss gold Bob moveset 2");
        assertTrue(consoleOutput().contains("Bob - souls 8, awakened yes, moveset 2"));
        restart();
        join("Bob");
        Player a2 = op("Alice");
        as(a2, "bliss gold Bob");
        assertTrue(heard(a2, "Bob - souls 8, awakened yes, moveset 2"));
    }

    @Test
    void aGemThatArrivesOrLeavesDuringPlayCountsAtOnce() {
        Player a = join("Alice");
        console("bliss gold Alice souls 8");
        console("bliss gold Alice awaken");
        // The gem is put straight into the hand rather than given, and the next cast sees it;
        // emptying the hand is noticed just as fast.
        a.getInventory().setItemInMainHand(CustomItemManager.getItemById("gold_gem_t1"));
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Rayler - 2/3 charges left"));
        a.getInventory().setItemInMainHand(null);
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "You don't have a gem."));
    }

    @Test
    void theBanKeyNamesTheGemWhoseAbilityRuns() {
        Player a = gold("Alice", 1);
        // Alice holds gold in the main hand and fire in the off hand. Banning fire leaves Rayler
        // working, and banning gold blocks it.
        a.getInventory().setItemInOffHand(CustomItemManager.getItemById("fire_gem_t1"));
        console("bliss games energy start");
        console("bliss games ban fire");
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Rayler - 2/3 charges left"));
        console("bliss games ban gold");
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "The Gold gem's abilities are banned right now."));
    }

    @Test
    void dispatchRefusals() {
        Player e = join("Eve");
        // The refusals come in turn: no gem, fire has no tertiary ability, the console is not a
        // player, gold is not yet awakened, gold is banned in the games, and a progression stage
        // bans gold-main.
        as(e, "bliss ability:main");
        assertTrue(heard(e, "You don't have a gem."));
        plugin.getGemManager().giveGem(e, "fire", 1);
        as(e, "bliss ability:tertiary");
        assertTrue(heard(e, "gem has no tertiary ability"));
        console("bliss ability:main");
        assertTrue(consoleOutput().contains("Only players can do that."));

        Player a = join("Alice");
        plugin.getGemManager().giveGem(a, "gold", 1);
        console("bliss gold Alice souls 8");
        as(a, "bliss ability:main");
        assertTrue(heard(a, "no such ability until it is awakened with 8 souls"));

        console("bliss gold Alice awaken");
        console("bliss games energy start");
        console("bliss games ban gold");
        as(a, "bliss ability:main");
        assertTrue(heard(a, "gem's abilities are banned right now"));
        // Stopping the games lifts that ban, so the next refusal comes from the progression stage
        // list alone, which leaves gold secondary working.
        console("bliss games stop");
        a.received().clear();
        config("progression.enabled", true);
        config("progression.stages.1.banned-abilities", List.of("gold-main"));
        as(a, "bliss ability:main");
        assertTrue(heard(a, "gem's abilities are banned right now"));
        as(a, "bliss ability:secondary");
        assertTrue(heard(a, "Rayler - 2/3 charges left"));
    }
}
