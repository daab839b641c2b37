/*
 * Tests the five-phase progression. It covers the admin command that sets, steps and reports the
 * phase, resizes world borders, persists the phase to progression.yml and announces it. It also
 * covers portals sealed until their phase, the enchanted obsidian frame that starts phase 2 when
 * lit, and the Nether Wither that wakes on first entry. Per-phase limits come from
 * progression.stages.1 config: crafting, smithing, villagers, enchant caps, banned items and
 * potions, potion levels, item counts and armour. Most helpers fire an event and return it or its
 * cancelled flag, so each check reads the plugin's decision from the event.
 */
package dev.galvario.blissgems;

import static org.bukkit.Material.*;
import static org.bukkit.enchantments.Enchantment.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.galvario.blissgems.utils.Attributes;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.nio.file.Files;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.*;
import org.junit.jupiter.api.Test;

class ProgressionTest extends ServerTest {
    /** A portal frame in the x-y plane at z=5 around a 2x3 inside: edges first, then corners. */
    static final int[][] EDGE = {{1, 64}, {2, 64}, {1, 68}, {2, 68}, {0, 65}, {0, 66}, {0, 67}, {3, 65}, {3, 66}, {3, 67}},
            CORNER = {{0, 64}, {3, 64}, {0, 68}, {3, 68}};

    /**
     * Turns progression on before joining, so the player starts in a live phase 1.
     */
    Player on(String name) { config("progression.enabled", true); return join(name); }

    /**
     * Writes a rule for phase 1, the phase these tests stay in unless a command moves it.
     */
    void stage(String path, Object value) { config("progression.stages.1." + path, value); }
    static ItemStack item(String id) { return CustomItemManager.getItemById(id); }
    <T extends Event> T fire(T e) { call(e); return e; }
    String last(Player p) { return p.received().get(p.received().size() - 1); }
    List<String> obsidianFile() { return YamlConfiguration.loadConfiguration(data("progression.yml")).getStringList("enchanted-obsidian"); }
    World nether() { return Bukkit.getWorld("world_nether"); }

    /**
     * Records the console output length first, so only what this command printed is returned.
     */
    String run(String line) {
        int from = consoleOutput().length();
        console(line);
        return consoleOutput().substring(from);
    }

    long dropped(World w, String id) {
        return w.getEntities().stream().filter(e -> e instanceof Item i && id.equals(CustomItemManager.getIdByItem(i.getItemStack()))).count();
    }

    List<BlockDisplay> markers() {
        return world().getEntities().stream().filter(BlockDisplay.class::isInstance).map(BlockDisplay.class::cast).toList();
    }

    static ItemStack ench(Material m, Enchantment e, int level) {
        ItemStack s = new ItemStack(m);
        s.addUnsafeEnchantment(e, level);
        return s;
    }

    static ItemStack potion(Material m, PotionType type, PotionEffect extra) {
        ItemStack s = new ItemStack(m);
        PotionMeta meta = (PotionMeta) s.getItemMeta();
        meta.setBasePotionType(type);
        if (extra != null) meta.addCustomEffect(extra, true);
        s.setItemMeta(meta);
        return s;
    }

    boolean drink(Player p, ItemStack s) { return fire(new PlayerItemConsumeEvent(p, s)).isCancelled(); }

    EntityPickupItemEvent pickUp(Player p, int amount) {
        return fire(new EntityPickupItemEvent(p, world().dropItem(p.getLocation(), new ItemStack(DIAMOND, amount)), 0));
    }

    /**
     * Each block is set to obsidian first, and the place event then carries the enchanted obsidian
     * item. All blocks go in the plane z = 5.
     */
    void place(Player p, int[]... xy) {
        for (int[] c : xy) {
            Block b = world().getBlockAt(c[0], c[1], 5);
            b.setType(OBSIDIAN);
            call(new BlockPlaceEvent(b, item("enchanted_obsidian"), p));
        }
    }

    /** Fire lights the frame: the states list the frame and the six portal blocks, as Paper's do. */
    boolean light(Player p) {
        List<BlockState> states = new ArrayList<>();
        // A 4 by 5 grid gives 20 states. The inner 2 by 3 (x 1 to 2, y 65 to 67) become the 6
        // portal blocks, and the other 14 are the frame including its corners.
        for (int x = 0; x < 4; x++) for (int y = 64; y < 69; y++) {
            Block b = world().getBlockAt(x, y, 5);
            states.add(x > 0 && x < 3 && y > 64 && y < 68 ? new BlockState(b, NETHER_PORTAL) : b.getState());
        }
        // True when the plugin cancelled the portal.
        return fire(new PortalCreateEvent(states, world(), p, PortalCreateEvent.CreateReason.FIRE)).isCancelled();
    }

    @Test
    void progressionCommandSetsPhasesResizesBordersAndAnnounces() {
        Player a = op("Alice"), b = join("Bob");
        // The phase is still stored while progression is off, as the later "Phase 2/5" report
        // shows, but only a warning is given and nothing is announced.
        as(a, "bliss progression 2");
        assertTrue(last(a).endsWith("progression.enabled is false, so nothing changes in game until it is on"));
        assertFalse(heard(b, "PHASE 2"));
        config("progression.enabled", true);
        config("progression.stages.3.border", 2000);
        as(a, "bliss progression");
        assertTrue(heard(a, "Phase 2/5 The Nether (on)"));
        as(a, "bliss progression set 3");
        assertEquals("Progression set to phase 3 (The End)", last(a));
        assertEquals(2000, world().getWorldBorder().getSize());
        // Phase 3 uses the configured 2000 for the overworld, while the Nether border is 250.
        assertEquals(250, nether().getWorldBorder().getSize());
        assertTrue(heard(b, "PHASE 3 - The End has begun.") && heard(b, "(title) Phase 3 / The End"));
        assertEquals(3, YamlConfiguration.loadConfiguration(data("progression.yml")).getInt("stage"));
        as(a, "bliss progression next");
        assertEquals("Progression set to phase 4 (Trade)", last(a));
        as(a, "bliss progression prev");
        assertEquals("Progression set to phase 3 (The End)", last(a));
        // Asking for the current phase is refused, a non-op gets the permission message, and the
        // console can read the status.
        as(a, "bliss progression 3");
        assertEquals("Already in phase 3.", last(a));
        as(b, "bliss progression 5");
        assertEquals("You don't have permission to do that.", last(b));
        assertTrue(run("bliss progression").contains("Phase 3/5 The End (on)"));
    }

    @Test
    void portalsStaySealedUntilTheirPhaseButAdminsPass() {
        Player b = on("Bob"), a = op("Alice");
        // In phase 1 Bob's Nether portal is cancelled while the op passes. Each portal opens from
        // its own phase: the Nether from 2, the End from 3.
        assertTrue(portal(b, nether()));
        assertTrue(heard(b, "The Nether is sealed until a later Progression."));
        assertFalse(portal(a, nether()));
        console("bliss progression 2");
        assertFalse(portal(b, nether()));
        assertTrue(portal(b, Bukkit.getWorld("world_the_end")));
        assertTrue(heard(b, "The End is sealed"));
        console("bliss progression 3");
        assertFalse(portal(b, Bukkit.getWorld("world_the_end")));
    }

    boolean portal(Player p, World to) {
        return fire(new PlayerPortalEvent(p, p.getLocation(), new Location(to, 0, 64, 0))).isCancelled();
    }

    @Test
    void enchantedObsidianGlowsIsRecordedAndLightsThePortalIntoPhase2() {
        Player a = on("Alice");
        // The first 8 entries of EDGE are all non-corner blocks. Each is recorded as world:x:y:z
        // and marked by a glowing crying obsidian block display.
        place(a, Arrays.copyOf(EDGE, 8));
        assertTrue(obsidianFile().contains("world:1:64:5"));
        assertEquals(8, markers().size());
        assertTrue(markers().stream().allMatch(d -> d.isGlowing() && d.getBlock().getMaterial() == CRYING_OBSIDIAN));
        assertTrue(world().dropItemNaturally(a.getLocation(), item("enchanted_obsidian")).isGlowing());
        // Lighting is allowed, but the phase 2 announcement only comes on the next tick.
        assertFalse(light(a));
        assertFalse(heard(a, "PHASE 2"));
        ticks(1);
        assertTrue(heard(a, "PHASE 2 - The Nether has begun."));

        BlockBreakEvent broken = fire(new BlockBreakEvent(world().getBlockAt(1, 64, 5), a));
        assertFalse(broken.isDropItems());
        assertEquals(7, markers().size());
        assertTrue(markers().stream().noneMatch(d -> d.getLocation().getBlockX() == 1 && d.getLocation().getBlockY() == 64));
        assertEquals(2, dropped(world(), "enchanted_obsidian"));
        assertFalse(obsidianFile().contains("world:1:64:5"));
    }

    @Test
    void firstNetherEntryInPhase2WakesTheWitherWhoseDeathDropsTheLoot() {
        Player a = on("Alice");
        console("bliss progression 2");
        // Going in, out and in again spawns a single Wither at 900 health, so only the first entry
        // wakes it.
        a.teleport(new Location(nether(), 0, 64, 0));
        a.teleport(world().getSpawnLocation());
        a.teleport(new Location(nether(), 0, 64, 0));
        List<Wither> withers = nether().getEntities().stream().filter(Wither.class::isInstance).map(Wither.class::cast).toList();
        assertEquals(1, withers.size());
        assertEquals(900, withers.get(0).getHealth());
        assertTrue(heard(a, "Alice stepped into the Nether, and something woke up."));
        withers.get(0).damage(900, a);
        // Its death drops 4 upgraders, 2 restoration books and 8 gem traders in the Nether.
        assertEquals(4, dropped(nether(), "gem_upgrader"));
        assertEquals(2, dropped(nether(), "restoration_book"));
        assertEquals(8, dropped(nether(), "gem_trader"));
        assertTrue(heard(a, "The Nether's Warden has fallen."));
    }

    @Test
    void upgraderNetheriteAndVillagersWaitForTheirPhase() {
        Player b = on("Bob");
        // In phase 1 the upgrader result and the netherite smithing result are cleared, and
        // villager trades are refused. The upgrader opens at phase 3 and villagers at phase 4.
        CraftingInventory grid = (CraftingInventory) b.getOpenInventory().getTopInventory();
        grid.setResult(item("gem_upgrader"));
        call(new PrepareItemCraftEvent(grid, b.getOpenInventory(), false));
        assertNull(grid.getResult());
        assertNull(fire(new PrepareSmithingEvent(b.getOpenInventory(), new ItemStack(NETHERITE_SWORD))).getResult());
        Villager v = world().spawn(b.getLocation(), Villager.class);
        assertTrue(fire(new PlayerInteractEntityEvent(b, v)).isCancelled());
        assertTrue(heard(b, "Villagers don't trade until Progression 4."));
        console("bliss progression 3");
        grid.setResult(item("gem_upgrader"));
        call(new PrepareItemCraftEvent(grid, b.getOpenInventory(), false));
        assertEquals("gem_upgrader", CustomItemManager.getIdByItem(grid.getResult()));
        assertTrue(fire(new PlayerInteractEntityEvent(b, v)).isCancelled());
        console("bliss progression 4");
        assertFalse(fire(new PlayerInteractEntityEvent(b, v)).isCancelled());
    }

    @Test
    void enchantCapsHoldOnAnvilsOffersAndWhatIsWornOrHeld() {
        Player b = on("Bob");
        stage("enchants.sharpness", 3);
        stage("enchants.protection", 2);
        // The anvil result is clamped to sharpness 3. The offer map is changed in place: sharpness
        // 5 drops to 3, and uncapped unbreaking stays at 3.
        assertEquals(3, fire(new PrepareAnvilEvent(b.getOpenInventory(), ench(DIAMOND_SWORD, SHARPNESS, 5))).getResult().getEnchantmentLevel(SHARPNESS));
        Map<Enchantment, Integer> offer = new HashMap<>(Map.of(SHARPNESS, 5, UNBREAKING, 3));
        call(new EnchantItemEvent(b, b.getOpenInventory(), new ItemStack(DIAMOND_SWORD), offer));
        assertEquals(Map.of(SHARPNESS, 3, UNBREAKING, 3), offer);
        b.getInventory().setItemInMainHand(ench(DIAMOND_SWORD, SHARPNESS, 5));
        b.getInventory().setHelmet(ench(DIAMOND_HELMET, PROTECTION, 4));
        // Within 40 ticks, items held or worn are also lowered to their caps.
        ticks(40);
        assertEquals(3, b.getInventory().getItemInMainHand().getEnchantmentLevel(SHARPNESS));
        assertEquals(2, b.getInventory().getHelmet().getEnchantmentLevel(PROTECTION));
    }

    @Test
    void bannedItemsPotionsAndTooManyItemsAreRefused() {
        Player b = on("Bob");
        stage("banned-items", List.of("GOLDEN_APPLE"));
        stage("banned-potions", List.of("strength"));
        stage("max-potion-level", 1);
        stage("max-items.DIAMOND", 16);
        assertTrue(drink(b, new ItemStack(GOLDEN_APPLE)));
        assertTrue(heard(b, "That item is banned in this Progression."));
        assertTrue(drink(b, potion(POTION, PotionType.STRENGTH, null)));
        assertTrue(heard(b, "That potion is banned in this Progression."));
        // With a maximum of level 1, swiftness (level 1) is allowed and strong swiftness is
        // refused.
        assertFalse(drink(b, potion(POTION, PotionType.SWIFTNESS, null)));
        assertTrue(drink(b, potion(POTION, PotionType.STRONG_SWIFTNESS, null)));
        ThrownPotion thrown = world().spawn(b.getLocation(), ThrownPotion.class, t -> {
            t.setItem(potion(SPLASH_POTION, PotionType.STRONG_SWIFTNESS, null));
            t.setShooter(b);
        });
        // Clearing earlier messages ensures the check below sees only what the splash produced.
        b.received().clear();
        assertTrue(fire(new PotionSplashEvent(thrown, List.of(b))).isCancelled());
        assertTrue(heard(b, "Potions above level 1 are banned in this Progression."));
        b.getInventory().addItem(new ItemStack(DIAMOND, 10));
        // The player holds 10 diamonds, and 8 more would make 18 against a limit of 16, so the
        // pickup is cancelled and the item keeps its 8.
        EntityPickupItemEvent refused = pickUp(b, 8);
        assertTrue(refused.isCancelled());
        assertEquals(8, refused.getItem().getItemStack().getAmount());
    }

    @Test
    void dragonEggArmourRuleAndObsidianHolders() {
        Player a = on("Alice"), b = join("Bob");
        b.getInventory().setChestplate(new ItemStack(IRON_CHESTPLATE));
        b.getInventory().setHelmet(new ItemStack(DIAMOND_HELMET));
        b.getInventory().addItem(item("enchanted_obsidian"));
        // Within 40 ticks the iron chestplate is moved into the inventory while the diamond helmet
        // stays. Holding enchanted obsidian gives glowing and a yellow list name, which is reset
        // within 80 ticks of clearing the inventory.
        ticks(40);
        assertNull(b.getInventory().getChestplate());
        assertTrue(b.getInventory().contains(IRON_CHESTPLATE) && b.getInventory().getHelmet() != null);
        assertTrue(heard(b, "Only plain diamond armour is allowed in Progression 1."));
        assertTrue(b.hasPotionEffect(PotionEffectType.GLOWING));
        assertEquals("§eBob", b.getPlayerListName());
        b.getInventory().clear();
        ticks(80);
        assertEquals("Bob", b.getPlayerListName());

        a.getInventory().addItem(new ItemStack(DRAGON_EGG));
        console("bliss progression 3");
        ticks(40);
        // In phase 3 a held dragon egg gives 40 max health and halves cooldowns, so 10 becomes 5.
        // Without the egg, max health and current health return to 20 and cooldowns are full
        // again.
        assertEquals(40, a.getAttribute(Attributes.maxHealth()).getValue());
        plugin.getAbilityManager().setCooldown(a, "fire-main", 10);
        assertEquals(5, plugin.getAbilityManager().getRemainingCooldown(a, "fire-main"));
        a.setHealth(40);
        a.getInventory().clear();
        ticks(40);
        assertEquals(20, a.getAttribute(Attributes.maxHealth()).getValue());
        assertEquals(20, a.getHealth());
        plugin.getAbilityManager().setCooldown(a, "fire-main", 10);
        assertEquals(10, plugin.getAbilityManager().getRemainingCooldown(a, "fire-main"));
    }

    // ---- rules

    @Test
    void phasesStayWithinOneToFive() throws Exception {
        // With no number, "set" prints its usage, and "prev" from phase 1 is refused.
        assertTrue(run("bliss progression set").contains("/bliss progression set <1-5>"));
        assertTrue(run("bliss progression prev").contains("There are phases 1 to 5 (now in 1)."));
        // A stored phase outside the range is clamped on load: 9 becomes 5 and -2 becomes 1.
        Files.writeString(data("progression.yml").toPath(), "stage: 9\n");
        restart();
        assertTrue(run("bliss progression").contains("Phase 5/5 Endgame"));
        assertTrue(run("bliss progression next").contains("There are phases 1 to 5 (now in 5)."));
        Files.writeString(data("progression.yml").toPath(), "stage: -2\n");
        restart();
        assertTrue(run("bliss progression").contains("Phase 1/5 The Overworld"));
    }

    @Test
    void portalCountsOnlyEnchantedObsidianInTheFrameOnce() {
        Player a = on("Alice");
        // The frame holds 11 enchanted blocks, but the 4 corners don't count, so only 7 are found.
        // Each of the two attempts is refused with its own message, and no phase starts.
        place(a, CORNER);
        place(a, Arrays.copyOf(EDGE, 7));
        assertTrue(light(a));
        assertTrue(light(a));
        assertEquals(2, a.received().stream().filter(l -> l.equals(
                "The portal stays dark. It needs 8 Enchanted Obsidian in its frame (7 found).")).count());
        ticks(1);
        assertFalse(heard(a, "PHASE 2"));
    }

    @Test
    void capZeroRemovesLowerLevelsStayAndTheMegaMaceIsUntouched() {
        Player b = on("Bob");
        stage("enchants.sharpness", 0);
        stage("enchants.density", 2);
        stage("enchants.unbreaking", 3);
        ItemStack sword = ench(DIAMOND_SWORD, SHARPNESS, 1);
        sword.addUnsafeEnchantment(UNBREAKING, 2);
        // A cap of 0 removes sharpness entirely, while unbreaking 2 under a cap of 3 stays.
        assertEquals(Map.of(UNBREAKING, 2), fire(new PrepareAnvilEvent(b.getOpenInventory(), sword)).getResult().getEnchantments());
        Map<Enchantment, Integer> offer = new HashMap<>(Map.of(SHARPNESS, 2, DENSITY, 1));
        call(new EnchantItemEvent(b, b.getOpenInventory(), new ItemStack(DIAMOND_SWORD), offer));
        // Sharpness is removed from the offer, and density 1 under its cap of 2 stays.
        assertEquals(Map.of(DENSITY, 1), offer);
        ItemStack mega = item("mega_mace");
        mega.addUnsafeEnchantment(DENSITY, 5);
        b.getInventory().setItemInMainHand(mega);
        b.getInventory().setItemInOffHand(ench(MACE, DENSITY, 5));
        ticks(40);
        // The Mega Mace keeps density 5, while the plain mace in the off hand drops to 2.
        assertEquals(5, b.getInventory().getItemInMainHand().getEnchantmentLevel(DENSITY));
        assertEquals(2, b.getInventory().getItemInOffHand().getEnchantmentLevel(DENSITY));
    }

    @Test
    void potionLevelsCountFromOneAndABanOnPotionsLeavesFoodAlone() {
        Player b = on("Bob");
        stage("max-potion-level", 2);
        // Levels count from one: strong swiftness is level 2 and allowed, while a speed effect
        // with amplifier 2 is level 3 and refused.
        assertFalse(drink(b, potion(POTION, PotionType.STRONG_SWIFTNESS, null)));
        assertTrue(drink(b, potion(POTION, PotionType.WATER, new PotionEffect(PotionEffectType.SPEED, 200, 2))));
        assertTrue(heard(b, "Potions above level 2 are banned in this Progression."));
        // With potions off, every potion is refused, but food such as bread is still allowed.
        stage("potions", false);
        assertTrue(drink(b, potion(POTION, PotionType.SWIFTNESS, null)));
        assertTrue(heard(b, "Potions are banned in this Progression."));
        assertFalse(drink(b, new ItemStack(BREAD)));
    }

    @Test
    void maxItemsCountsEveryHeldStackAndAllowsAnExactFit() {
        Player b = on("Bob");
        stage("max-items.DIAMOND", 16);
        b.getInventory().setItem(3, new ItemStack(DIAMOND, 5));
        b.getInventory().setItemInOffHand(new ItemStack(DIAMOND, 5));
        // Five in slot 3 and five in the off hand make 10. Adding 7 would reach 17, over the 16
        // limit, while adding 6 fits exactly.
        assertTrue(pickUp(b, 7).isCancelled());
        assertFalse(pickUp(b, 6).isCancelled());
    }
}
