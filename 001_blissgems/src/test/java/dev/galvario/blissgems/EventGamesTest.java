/*
 * Exercises the energy and dragon event games through console and player commands. The tests cover
 * start, stop and status, elimination by death or by staff, revives paid in energy or points, gem
 * bans, double energy, glowing, kill quotas, the border, the blood moon, prize armour pieces and
 * the tracker compass bought from the shop. Assertions read back console output, chat, the
 * bliss_games_in scoreboard team, game modes, energy, max health and items.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

class EventGamesTest extends ServerTest {

    boolean said(String text) { return consoleOutput().contains(text); }
    int energy(Player p) { return plugin.getEnergyManager().getEnergy(p); }
    double maxHp(Player p) { return p.getAttribute(dev.galvario.blissgems.utils.Attributes.maxHealth()).getValue(); }

    @Test
    void startStopAndStatus() {
        Player staff = op("Staff"), a = join("A"), b = join("B"), spec = join("Spec");
        // A spectator and, by default, the op Staff stay out of the games, so only A and B join
        // the team.
        spec.setGameMode(GameMode.SPECTATOR);
        console("bliss games");
        assertTrue(said("No games running."));
        console("bliss games energy start");
        assertTrue(heard(a, "ENERGY GAMES have begun. 2 players"));
        Team in = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("bliss_games_in");
        assertTrue(in.hasEntry("A") && in.hasEntry("B") && !in.hasEntry("Staff") && !in.hasEntry("Spec"));
        console("bliss games");
        assertTrue(said("Energy Games - 2 left of 2"));
        // A second start is refused while the energy games run.
        console("bliss games dragon start");
        assertTrue(said("The Energy Games are already running."));
        as(a, "bliss games stop");
        assertTrue(heard(a, "You don't have permission"));
        console("bliss games stop");
        assertTrue(heard(b, "ENERGY GAMES are over."));
        assertFalse(in.hasEntry("A"));
        // With include-staff on, Staff counts too, giving 3 players; Spec is still a spectator and
        // stays out.
        config("games.include-staff", true);
        console("bliss games dragon start");
        assertTrue(heard(staff, "DRAGON GAMES have begun. 3 players"));
    }

    @Test
    void deathEliminatesAndTheLastOneStandingWinsTheEgg() {
        Player a = join("A"), b = join("B"), c = join("C");
        console("bliss games dragon start");
        // A kill pays the victim's worth: A gains B's 15 points and ends at 6 energy, and B turns
        // spectator within 2 ticks.
        console("bliss games worth B 15");
        console("bliss games worth A 20");
        b.damage(100, a);
        assertTrue(heard(a, "+15 points (15 total)"));
        assertEquals(6, energy(a));
        ticks(2);
        assertEquals(GameMode.SPECTATOR, b.getGameMode());
        a.damage(100, c);
        assertTrue(heard(c, "+25 points"), "worth 20 + 5 for A's kill");
        assertTrue(said("A is eliminated (killed by C). 1 left."));
        // When only C is left, C wins and receives a dragon egg.
        assertTrue(said("C WINS THE DRAGON GAMES!"));
        assertTrue(c.getInventory().contains(Material.DRAGON_EGG));
    }

    @Test
    void staffEliminateReviveWorthAndPoints() {
        Player a = join("A"), b = join("B"), c = join("C");
        console("bliss games energy start");
        console("bliss games eliminate B");
        ticks(2);
        assertEquals(GameMode.SPECTATOR, b.getGameMode());
        // Eliminating a player who is already out is refused, and revive returns B to survival
        // with a broadcast.
        console("bliss games eliminate B");
        assertTrue(said("B is already out."));
        console("bliss games revive B");
        assertEquals(GameMode.SURVIVAL, b.getGameMode());
        assertTrue(heard(c, "B is back in the games."));
        console("bliss games worth A 30");
        assertTrue(said("A is worth 30 points."));
        console("bliss games points A 7");
        assertTrue(said("A has 7 points."));
    }

    @Test
    void reviveIsPaidByPlayersStillIn() {
        Player a = join("A"), b = join("B"), c = join("C");
        console("bliss games energy start");
        console("bliss games eliminate C");
        // In energy games a revive costs the payer energy: at cost 5 it is refused, and at 4 it
        // goes through and leaves A with 1.
        config("games.energy.revive-cost", 5);
        as(a, "bliss games revive C");
        assertTrue(heard(a, "Reviving C costs 5 energy."), "the payer keeps at least 1 energy");
        config("games.energy.revive-cost", 4);
        as(a, "bliss games revive C");
        assertEquals(1, energy(a));
        assertFalse(plugin.getEventGames().isOut(c));
        console("bliss games eliminate C");
        // Only players still in may pay, so eliminated B is refused.
        console("bliss games eliminate B");
        as(b, "bliss games revive C");
        assertTrue(heard(b, "Only players still in the games can buy a revive."));

        console("bliss games stop");
        // In dragon games the price is the target's worth in points: 19 is too few for a worth of
        // 20, and from 25 A keeps 5.
        console("bliss games dragon start");
        console("bliss games eliminate C");
        console("bliss games worth C 20");
        console("bliss games points A 19");
        as(a, "bliss games revive C");
        assertTrue(heard(a, "Reviving C costs 20 points."));
        console("bliss games points A 25");
        as(a, "bliss games revive C");
        assertTrue(heard(a, "C is back in the games."));
        console("bliss games points A");
        assertTrue(said("A has 5 points."));
    }

    @Test
    void pointsAndWorthNeverGoBelowZero() {
        join("A");
        console("bliss games points A 5");
        // 5 sets the points and +3 adds to make 8, then -50 ends at 0, and worth -5 also ends at
        // 0, so neither goes negative.
        console("bliss games points A +3");
        assertTrue(said("A has 8 points."));
        console("bliss games points A -50");
        assertTrue(said("A has 0 points."));
        console("bliss games worth A -5");
        assertTrue(said("A is worth 0 points."));
    }

    @Test
    void bannedGemIsSealed() {
        Player a = join("A");
        console("bliss games energy start");
        plugin.getGemManager().giveGem(a, "fire", 1);
        // A banned gem's ability is refused; after unban, the fire gem reaches its own reply that
        // it has no main ability.
        console("bliss games ban fire");
        as(a, "bliss ability:main");
        assertTrue(heard(a, "abilities are banned right now"));
        console("bliss games unban fire");
        as(a, "bliss ability:main");
        assertTrue(heard(a, "has no main ability here"));
    }

    @Test
    void doubleEnergyPaysTwiceAndGlowingNeedsAKill() {
        Player a = join("A"), b = join("B");
        console("bliss games energy start");
        console("bliss games eliminate B");
        console("bliss games double");
        assertTrue(heard(a, "DOUBLE ENERGY - your kills pay twice for 120 minutes."));
        // B is revived so that A has someone to kill while the double runs.
        console("bliss games revive B");
        b.damage(100, a);
        assertEquals(7, energy(a), "the kill reward plus the double");
        assertTrue(heard(a, "the kill paid twice"));
        // glow 1 makes A glow within 40 ticks; with glow -1, A is eliminated within 40 more for
        // making no kill while glowing.
        console("bliss games glow 1");
        ticks(40);
        assertTrue(a.hasPotionEffect(PotionEffectType.GLOWING));
        console("bliss games glow -1");
        ticks(40);
        assertTrue(said("A is eliminated (no kill while glowing)"));
    }

    @Test
    void killQuotaEliminatesAndAKillResetsTheClock() throws Exception {
        join("A"); join("B"); join("C");
        console("bliss games energy start");
        // The server is stopped before games.yml is edited and started after, so the backdated
        // start time is the one loaded.
        stop();
        // kill-quota-days is read with getLong (0.5 would be 0 = off): date the start 5 days back instead.
        YamlConfiguration y = YamlConfiguration.loadConfiguration(data("games.yml"));
        y.set("started-at", System.currentTimeMillis() - 5 * 86_400_000L);
        y.save(data("games.yml"));
        start();
        Player a = join("A"), b = join("B");
        join("C");
        // A's kill keeps A in, while C, with no kill since the backdated start, is out within 40
        // ticks.
        b.damage(100, a);
        ticks(40);
        assertTrue(said("C is eliminated (missed the kill quota)"));
        assertFalse(said("A is eliminated"));
    }

    @Test
    void borderClosesAndTheBloodMoonRises() {
        Player a = join("A");
        // At 600 ticks the border lies between 100 and 6.0E7, so it shrinks gradually; at 1200
        // ticks it is exactly 100.
        console("bliss games border 100 1");
        ticks(600);
        double half = world().getWorldBorder().getSize();
        assertTrue(half > 100 && half < 6.0E7);
        ticks(600);
        assertEquals(100, world().getWorldBorder().getSize());

        // The blood moon shows a boss bar, pins player time to 18000 within the day and cancels
        // bed entry.
        console("bliss games bloodmoon 5");
        assertTrue(heard(a, "(boss bar) - The Blood Moon -"));
        assertEquals(18000, a.getPlayerTime() % 24000);
        assertFalse(a.isPlayerTimeRelative());
        PlayerBedEnterEvent bed = new PlayerBedEnterEvent(a, world().getBlockAt(0, 64, 0));
        call(bed);
        assertTrue(bed.isCancelled());
        Zombie z = world().spawn(a.getLocation(), Zombie.class);
        Zombie tame = world().spawn(a.getLocation(), Zombie.class);
        Creeper cr = world().spawn(a.getLocation(), Creeper.class);
        // Only naturally spawned mobs change: the natural zombie gets a netherite helmet and
        // sword, the spawner zombie does not, and the natural creeper is powered.
        call(new CreatureSpawnEvent(z, CreatureSpawnEvent.SpawnReason.NATURAL));
        call(new CreatureSpawnEvent(tame, CreatureSpawnEvent.SpawnReason.SPAWNER));
        call(new CreatureSpawnEvent(cr, CreatureSpawnEvent.SpawnReason.NATURAL));
        assertEquals(Material.NETHERITE_HELMET, z.getEquipment().getHelmet().getType());
        assertEquals(Material.NETHERITE_SWORD, z.getEquipment().getItemInMainHand().getType());
        assertNotEquals(Material.NETHERITE_HELMET, tame.getEquipment().getHelmet().getType());
        assertTrue(cr.isPowered());
        console("bliss games bloodmoon off");
        assertTrue(a.isPlayerTimeRelative());
    }

    /**
     * Gives the piece by command, copies it out of hotbar slot 0 and clears that slot, so the next
     * call finds its own piece there.
     */
    ItemStack piece(Player p, String piece) {
        console("bliss games piece " + p.getName() + " " + piece);
        ItemStack it = p.getInventory().getItem(0).clone();
        p.getInventory().clear(0);
        return it;
    }

    @Test
    void prizePiecesAndTheTrackerCompass() {
        Player a = join("A"), b = join("B"), c = join("C");
        // Wearing helmet, chestplate and boots gives 24 max health, Strength and Speed; removing
        // the helmet alone brings max health back to 20.
        a.getInventory().setHelmet(piece(a, "helmet"));
        a.getInventory().setChestplate(piece(a, "chestplate"));
        a.getInventory().setBoots(piece(a, "boots"));
        ticks(40);
        assertEquals(24, maxHp(a));
        assertTrue(a.hasPotionEffect(PotionEffectType.STRENGTH) && a.hasPotionEffect(PotionEffectType.SPEED));
        a.getInventory().setHelmet(null);
        ticks(40);
        assertEquals(20, maxHp(a));

        // The tracker is bought from shop slot 32 with A's 100 points. The test expects the
        // compass in slot 0 to point at x 10, where B stands rather than C at x 50. After
        // tracker-minutes is set to -1, it also expects slot 1 to be empty and a crumble message
        // to arrive.
        b.teleport(new Location(world(), 10, 64, 0));
        c.teleport(new Location(world(), 50, 64, 0));
        console("bliss games dragon start");
        console("bliss games points A 100");
        as(a, "bliss shop");
        call(new InventoryClickEvent(a.getOpenInventory(), 32, false));
        config("games.tracker-minutes", -1);
        call(new InventoryClickEvent(a.getOpenInventory(), 32, false));
        ticks(40);
        CompassMeta meta = (CompassMeta) a.getInventory().getItem(0).getItemMeta();
        assertEquals(10, meta.getLodestone().getX());
        assertNull(a.getInventory().getItem(1));
        assertTrue(heard(a, "Your Player Tracker crumbled."));
    }
}
