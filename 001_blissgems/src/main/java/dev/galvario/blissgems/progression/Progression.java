/*
 * Runs a five-phase server progression as a Bukkit listener. The phase, a flag for the one-time
 * Wither boss and the locations of placed Enchanted Obsidian are kept in progression.yml, and the
 * per-phase limits are read from config under progression.stages.<n>. The phase changes through
 * the command or setStage, or moves from 1 to 2 when a portal is lit with enough Enchanted
 * Obsidian in its frame. Event handlers enforce the limits as they happen. A repeating tick,
 * started in the constructor, handles what has to be checked all the time: egg hearts,
 * obsidian-holder glow, enchant caps on worn and held items, and the phase 1 armour rule. Most
 * handlers do nothing while progression.enabled is false, but obsidian tracking, boss loot and
 * holder glow still run.
 */
package dev.galvario.blissgems.progression;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Attributes;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.world.PortalCreateEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Phased progression rules. Off by default; most rules only apply while it is on. */
public final class Progression implements Listener {

    private final BlissGems plugin;
    /**
     * progression.yml in the plugin data folder. save() rewrites it completely.
     */
    private final File file;
    /**
     * Key of the max-health modifier that the dragon egg adds, so eggHearts can find the modifier
     * again instead of stacking a new one.
     */
    private final NamespacedKey eggKey;
    /**
     * Persistent-data marker on the spawned boss. onWitherDeath replaces loot only for entities
     * that carry it.
     */
    private final NamespacedKey bossKey;

    /**
     * Kept between 1 and 5 by the constructor and setStage.
     */
    private int stage = 1;
    /**
     * Set when the boss spawns and cleared only when the phase drops back to 1, so each climb
     * through phase 2 wakes at most one boss.
     */
    private boolean witherSpawned;
    /**
     * Placed Enchanted Obsidian stored as "world:x:y:z" keys from key(), saved as a string list.
     */
    private final Set<String> obsidian = new HashSet<>();
    private final Set<UUID> yellowTab = new HashSet<>();

    /** Scoreboard tag on the glowing marker displays over placed Enchanted Obsidian. */
    private static final String GLOW_TAG = "bliss_enchanted_obsidian";

    /**
     * Restores the saved state. With no saved file, the loaded configuration is empty, which gives
     * phase 1, a sleeping Wither and no recorded obsidian.
     */
    public Progression(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "progression.yml");
        this.eggKey = new NamespacedKey(plugin, "dragon-egg-hearts");
        this.bossKey = new NamespacedKey(plugin, "progression-wither");
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        // A hand-edited stage of 7 loads as 5, and 0 loads as 1.
        this.stage = Math.max(1, Math.min(5, y.getInt("stage", 1)));
        this.witherSpawned = y.getBoolean("wither-spawned");
        this.obsidian.addAll(y.getStringList("enchanted-obsidian"));
        // Calls tick every 40 server ticks, starting 40 ticks from now. The timer is created once
        // per instance.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 40L, 40L);
    }

    /**
     * Read from the live config on every call rather than cached.
     */
    public boolean enabled() { return plugin.getConfig().getBoolean("progression.enabled", false); }
    public int stage() { return stage; }

    /**
     * Writes a full snapshot over the old file. A write failure is only logged, and the in-memory
     * state stays as it is.
     */
    private void save() {
        YamlConfiguration y = new YamlConfiguration();
        y.set("stage", stage);
        y.set("wither-spawned", witherSpawned);
        y.set("enchanted-obsidian", new ArrayList<>(obsidian));
        try { y.save(file); } catch (IOException e) { plugin.getLogger().warning("progression.yml: " + e.getMessage()); }
    }

    /**
     * Section for the current phase. Callers treat null as "no limits".
     */
    private ConfigurationSection limits() { return stageSection(stage); }

    private ConfigurationSection stageSection(int stage) {
        ConfigurationSection stages = plugin.getConfig().getConfigurationSection("progression.stages");
        // Null when progression.stages is missing or has no entry for this number.
        return stages == null ? null : stages.getConfigurationSection(String.valueOf(stage));
    }

    /** /bliss progression, /bliss progression <1-5>, and next / prev / set. */
    public void command(CommandSender sender, String[] args) {
        // With no argument the command shows the status.
        String sub = args.length >= 2 ? args[1].toLowerCase() : "status";
        // A non-null result means "change phase". For example, "3" reaches default and parses to
        // 3, while "status" parses to null and falls through to the status display.
        Integer next = switch (sub) {
            case "set" -> args.length >= 3 ? parsePhase(args[2]) : null;
            case "next" -> stage + 1;
            case "prev", "back" -> stage - 1;
            default -> parsePhase(sub);
        };
        if (next != null) {
            // "next" at phase 5 gives 6 and "prev" at phase 1 gives 0, and both are refused here.
            if (next < 1 || next > 5) { sender.sendMessage("§cThere are phases 1 to 5 (now in " + stage + ")."); return; }
            if (next == stage) { sender.sendMessage("§7Already in phase " + stage + "."); return; }
            // The change is saved even while progression is off. Only its in-game effects wait for
            // enabled.
            setStage(next);
            sender.sendMessage("§aProgression set to phase " + stage + " §f(" + phaseName(stage) + ")"
                    + (enabled() ? "" : " §c- progression.enabled is false, so nothing changes in game until it is on"));
            return;
        }
        // Reached by "set" with no number or with a number that doesn't parse.
        if (sub.equals("set")) { sender.sendMessage("§c/bliss progression set <1-5>"); return; }
        // A console sender gets only the chat lines.
        if (sender instanceof Player p) showPhase(p);
        sender.sendMessage("§6Phase §e" + stage + "§6/5 §f" + phaseName(stage)
                + " " + (enabled() ? "§a(on)" : "§c(off - progression.enabled)"));
        sender.sendMessage("§7Enchanted Obsidian placed: §f" + obsidian.size()
                + "§7, Wither " + (witherSpawned ? "woken" : "asleep"));
        sender.sendMessage("§7/bliss progression <status|set <1-5>|1-5|next|prev>");
    }

    /**
     * Non-numeric words return null so that they fall through to the status display.
     */
    private static Integer parsePhase(String arg) {
        try { return Integer.parseInt(arg); } catch (NumberFormatException e) { return null; }
    }

    /** Moves to a phase and saves it; while enabled, resizes the border and announces the phase. */
    public void setStage(int next) {
        // Clamped again because the method is public. The same-phase return skips the save and the
        // announcement.
        next = Math.max(1, Math.min(5, next));
        if (next == stage) return;
        stage = next;
        // Dropping back to phase 1 lets the Wither wake again.
        if (next < 2) witherSpawned = false;
        // Saved before the enabled check so the new phase persists while progression is off.
        save();
        if (!enabled()) return;

        ConfigurationSection section = stageSection(next);
        // A missing section or border leaves every world border at its current size.
        double border = section == null ? 0 : section.getDouble("border", 0);
        if (border > 0) {
            for (World w : Bukkit.getWorlds()) {
                // Nether borders get one eighth of the size to follow the 8:1 Nether coordinate
                // scale. A border of 2000 gives 250 in the Nether.
                w.getWorldBorder().setSize(w.getEnvironment() == World.Environment.NETHER ? border / 8 : border);
            }
        }
        // "&" colour codes in the text are translated before broadcasting.
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                "&6&l✦ PHASE " + next + " &7- &f" + phaseName(next) + " &7has begun."));
        for (Player p : Bukkit.getOnlinePlayers()) {
            showPhase(p);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        }
    }

    public String phaseName(int stage) {
        ConfigurationSection section = stageSection(stage);
        String name = section == null ? null : section.getString("name");
        // Falls back to "Phase 3" and the like when the config gives no name.
        return name != null ? name : "Phase " + stage;
    }

    private void showPhase(Player p) {
        // Title timings in ticks: 10 to fade in, 70 to stay, 20 to fade out.
        p.sendTitle("§aPhase " + stage, "§f" + phaseName(stage), 10, 70, 20);
    }

    // ---------------------------------------------------------------- portals

    /** The Nether opens at phase 2, the End at phase 3. */
    private boolean dimensionOpen(World.Environment env) {
        if (env == World.Environment.NETHER) return stage >= 2;
        if (env == World.Environment.THE_END) return stage >= 3;
        // The overworld and any other environment are never sealed.
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent event) {
        // Admins pass a sealed portal. An event with no destination world is left alone.
        if (!enabled()) return;
        Location to = event.getTo();
        if (to == null || to.getWorld() == null) return;
        World.Environment env = to.getWorld().getEnvironment();
        if (dimensionOpen(env) || event.getPlayer().hasPermission("blissgems.admin")) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage("§cThe " + (env == World.Environment.NETHER ? "Nether" : "End")
                + " is sealed until a later Progression.");
    }

    /**
     * Phase 1 to 2 needs a lit Nether portal whose frame holds enough Enchanted Obsidian. A lit
     * portal block already proves the frame, so we only add the obsidian count and refuse on
     * shortfall.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortalCreate(PortalCreateEvent event) {
        // Only portals lit by fire during phase 1 are checked. Portals created for other reasons
        // pass untouched.
        if (!enabled() || stage >= 2 || event.getReason() != PortalCreateEvent.CreateReason.FIRE) return;
        // Collected as a set, so a frame block next to several portal blocks is counted once.
        Set<String> frame = new HashSet<>();
        for (BlockState state : event.getBlocks()) {
            if (state.getType() != Material.NETHER_PORTAL) continue;
            // Only blocks sharing a face with a portal block are checked, so diagonal frame
            // corners never count toward the total.
            for (BlockFace face : new BlockFace[]{BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
                    BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
                Block b = state.getBlock().getRelative(face);
                if (obsidian.contains(key(b))) frame.add(key(b));
            }
        }
        // Defaults to 8 when not configured.
        int needed = plugin.getConfig().getInt("progression.enchanted-obsidian-needed", 8);
        if (frame.size() < needed) {
            event.setCancelled(true);
            // The lighting entity may be absent or not a player, and then nothing is messaged.
            if (event.getEntity() instanceof Player p) {
                p.sendMessage("§5The portal stays dark. §7It needs " + needed
                        + " Enchanted Obsidian in its frame (" + frame.size() + " found).");
            }
            return;
        }
        // Enough obsidian: the portal lights and phase 2 begins on the next tick.
        Bukkit.getScheduler().runTask(plugin, () -> setStage(2));
    }

    // --------------------------------------------------- enchanted obsidian

    private static String key(Block b) {
        // The same format as the saved list, so recorded blocks still match after a restart.
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    private static boolean isEnchantedObsidian(ItemStack item) {
        // False for null or unrecognised items, since the equals call is made on the literal.
        return "enchanted_obsidian".equals(CustomItemManager.getIdByItem(item));
    }

    /**
     * Placing one records it and plants a glowing crying-obsidian display a touch larger than
     * the block. The real block never glows.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlaceObsidian(BlockPlaceEvent event) {
        // At MONITOR with ignoreCancelled, only placements that other handlers let through are
        // recorded. This runs even while progression is off.
        if (!isEnchantedObsidian(event.getItemInHand())) return;
        obsidian.add(key(event.getBlockPlaced()));
        save();
        Block b = event.getBlockPlaced();
        // The display is spawned at the block's minimum corner. The -0.005 offset and 1.01 scale
        // make it overhang the block by 0.005 on every side, so its faces are drawn just outside
        // the real block's.
        b.getWorld().spawn(b.getLocation(), BlockDisplay.class, d -> {
            d.setBlock(Material.CRYING_OBSIDIAN.createBlockData());
            d.setGlowing(true);
            d.setGlowColorOverride(Color.PURPLE);
            d.setTransformation(new Transformation(new Vector3f(-0.005f, -0.005f, -0.005f), new Quaternionf(),
                    new Vector3f(1.01f, 1.01f, 1.01f), new Quaternionf()));
            // The tag is how onBreakObsidian tells this marker apart from other block displays.
            d.addScoreboardTag(GLOW_TAG);
        });
    }

    /** Dropped Enchanted Obsidian glows too, so lost or thrown pieces stay visible. */
    @EventHandler(ignoreCancelled = true)
    public void onObsidianDrop(ItemSpawnEvent event) {
        // The glow goes on the item entity as it appears in the world, whatever the phase.
        if (isEnchantedObsidian(event.getEntity().getItemStack())) event.getEntity().setGlowing(true);
    }

    /** Mining a placed piece removes its glowing marker and drops the Enchanted Obsidian item. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreakObsidian(BlockBreakEvent event) {
        // Blocks that were never recorded return false here, so ordinary obsidian breaks as usual.
        if (!obsidian.remove(key(event.getBlock()))) return;
        save();
        // The marker was spawned at the block's minimum corner. The box reaches a quarter block
        // from that corner, so the markers of neighbouring pieces (a whole block away) stay.
        for (Entity e : event.getBlock().getWorld().getNearbyEntities(event.getBlock().getLocation(), .25, .25, .25)) {
            if (e instanceof BlockDisplay && e.getScoreboardTags().contains(GLOW_TAG)) e.remove();
        }
        // The vanilla drop is suppressed and the custom item is dropped instead, from the block's
        // centre.
        event.setDropItems(false);
        ItemStack item = CustomItemManager.getItemById("enchanted_obsidian");
        // An unknown item id yields null, and then nothing drops at all.
        if (item != null) event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation().add(.5, .5, .5), item);
    }

    // ----------------------------------------------------------- the Wither

    /** The first entry into the Nether at phase 2 wakes the Wither boss. */
    @EventHandler
    public void onEnterNether(PlayerChangedWorldEvent event) {
        Player p = event.getPlayer();
        // Needs progression on, phase 2, no boss yet this climb, and the player arriving in a
        // Nether world.
        if (!enabled() || stage != 2 || witherSpawned || p.getWorld().getEnvironment() != World.Environment.NETHER) return;
        // This check comes before the flag is set, so turning the boss on later still triggers it
        // on the next Nether entry.
        if (!plugin.getConfig().getBoolean("progression.wither.enabled", true)) return;
        witherSpawned = true;
        save();

        // Spawn it 16 blocks ahead of the player and 6 blocks up.
        Location at = p.getLocation().add(p.getLocation().getDirection().setY(0).normalize().multiply(16)).add(0, 6, 0);
        Wither wither = p.getWorld().spawn(at, Wither.class, w -> {
            w.setCustomName("§5§lThe Nether's Warden");
            w.setCustomNameVisible(true);
            // The marker is set inside the spawn callback, so the entity carries it from the
            // moment it exists.
            w.getPersistentDataContainer().set(bossKey, PersistentDataType.BYTE, (byte) 1);
            var hp = w.getAttribute(Attributes.maxHealth());
            if (hp != null) {
                // The base value is raised before setHealth because health can't exceed the
                // current maximum. The boss starts at full health, 900 by default.
                hp.setBaseValue(plugin.getConfig().getDouble("progression.wither.health", 900.0));
                w.setHealth(hp.getBaseValue());
            }
        });
        // Keeps the boss from despawning when players move away.
        wither.setRemoveWhenFarAway(false);
        Bukkit.broadcastMessage("§5§l" + p.getName() + " §dstepped into the Nether, and something woke up.");
    }

    /** The boss drops upgraders, revive books and traders instead of its normal loot. */
    @EventHandler
    public void onWitherDeath(EntityDeathEvent event) {
        // Not gated on enabled, so a tagged boss always gives its custom loot.
        if (!event.getEntity().getPersistentDataContainer().has(bossKey, PersistentDataType.BYTE)) return;
        // Removes the vanilla drops before the custom items are added.
        event.getDrops().clear();
        Location at = event.getEntity().getLocation();
        // Defaults: 4 upgraders, 2 restoration books and 8 traders.
        drop(at, "gem_upgrader", plugin.getConfig().getInt("progression.wither.upgraders", 4));
        drop(at, "restoration_book", plugin.getConfig().getInt("progression.wither.revive-books", 2));
        drop(at, "gem_trader", plugin.getConfig().getInt("progression.wither.traders", 8));
        Bukkit.broadcastMessage("§5§lThe Nether's Warden has fallen.");
    }

    /**
     * A fresh stack is fetched for each drop, so each lands as its own item. An amount of 0 or
     * less drops nothing, and an unknown id is skipped.
     */
    private void drop(Location at, String id, int amount) {
        for (int i = 0; i < amount; i++) {
            ItemStack item = CustomItemManager.getItemById(id);
            if (item != null) at.getWorld().dropItemNaturally(at, item);
        }
    }

    // -------------------------------------- upgrader / smithing / villagers

    /** The Gem Upgrader can't be crafted before phase 3. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCraft(PrepareItemCraftEvent event) {
        // From phase 3 on, or with an empty grid, the craft is left alone.
        if (!enabled() || stage >= 3 || event.getInventory().getResult() == null) return;
        if ("gem_upgrader".equals(CustomItemManager.getIdByItem(event.getInventory().getResult()))) {
            event.getInventory().setResult(null);
        }
    }

    /** Blocks any netherite smithing result while progression.block-netherite-smithing is on. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onSmithing(PrepareSmithingEvent event) {
        // Not tied to any phase: the switch alone decides, and it defaults to on.
        if (!enabled() || !plugin.getConfig().getBoolean("progression.block-netherite-smithing", true)) return;
        ItemStack result = event.getResult();
        if (result == null) return;
        // Matches by material name, so any result type whose name begins with NETHERITE_ is
        // cleared.
        if (result.getType().name().startsWith("NETHERITE_")) {
            event.setResult(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTrade(PlayerInteractEntityEvent event) {
        // Before phase 4, every right-click on a villager is cancelled, not only the trade screen.
        // Admins are exempt.
        if (!enabled() || stage >= 4 || !(event.getRightClicked() instanceof Villager)) return;
        if (event.getPlayer().hasPermission("blissgems.admin")) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage("§cVillagers don't trade until Progression 4.");
    }

    // ------------------------------------------------------------ enchants

    /** Max level for an enchant at the current phase (-1 = uncapped, 0 = banned). */
    private int cap(Enchantment ench) {
        // Looks up enchants.<key> with the bare key, for example "sharpness". isSet separates "not
        // listed" (uncapped) from an explicit 0 (banned).
        ConfigurationSection limits = limits();
        if (limits == null) return -1;
        String k = ench.getKey().getKey();
        return limits.isSet("enchants." + k) ? limits.getInt("enchants." + k) : -1;
    }

    /** Strips any enchant above its phase cap. The Mega Mace is left untouched. */
    private boolean clamp(ItemStack item) {
        // Returns false, meaning nothing changed, for null, air, unenchanted items and the Mega
        // Mace.
        if (item == null || item.getType().isAir() || item.getEnchantments().isEmpty() || CustomItemManager.isMegaMace(item)) return false;
        boolean changed = false;
        // Iterates over a copy because enchantments are removed and re-added inside the loop.
        for (var e : new HashMap<>(item.getEnchantments()).entrySet()) {
            int cap = cap(e.getKey());
            if (cap < 0 || e.getValue() <= cap) continue;
            item.removeEnchantment(e.getKey());
            // Sharpness V with a cap of 3 is removed and re-added at III. The unsafe add skips
            // level validation. A cap of 0 just removes it.
            if (cap > 0) item.addUnsafeEnchantment(e.getKey(), cap);
            changed = true;
        }
        return changed;
    }

    /** Caps the anvil result at the current phase. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAnvil(PrepareAnvilEvent event) {
        if (!enabled()) return;
        ItemStack result = event.getResult();
        // clamp edits the stack in place, and setResult hands it back to the anvil. HIGHEST
        // priority lets this see results set by other handlers.
        if (clamp(result)) event.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        if (!enabled()) return;
        // Copied for the same reason as in clamp. Protection IV with a cap of 2 becomes II, and
        // uncapped entries (-1) are left alone.
        for (var e : new HashMap<>(event.getEnchantsToAdd()).entrySet()) {
            int cap = cap(e.getKey());
            if (cap == 0) event.getEnchantsToAdd().remove(e.getKey());
            else if (cap > 0 && e.getValue() > cap) event.getEnchantsToAdd().put(e.getKey(), cap);
        }
    }

    // --------------------------------------------------------- potions etc

    private String potionProblem(List<PotionEffect> effects) {
        ConfigurationSection limits = limits();
        // A missing section allows every potion.
        if (limits == null) return null;
        if (!limits.getBoolean("potions", true)) return "Potions are banned in this Progression.";
        // 0, the default, means no level limit.
        int maxLevel = limits.getInt("max-potion-level", 0);
        List<String> banned = limits.getStringList("banned-potions");
        for (PotionEffect e : effects) {
            String name = e.getType().getKey().getKey();
            if (banned.contains(name)) return "That potion is banned in this Progression.";
            // Amplifiers start at 0, so Strength II has amplifier 1 and level 2. With
            // max-potion-level 1 it is refused.
            if (maxLevel > 0 && (e.getAmplifier() + 1) > maxLevel) {
                return "Potions above level " + maxLevel + " are banned in this Progression.";
            }
        }
        return null;
    }

    /**
     * Combines the base type's effects with custom effects. Anything that isn't a potion gives an
     * empty list.
     */
    private static List<PotionEffect> effectsOf(ItemStack item) {
        List<PotionEffect> out = new ArrayList<>();
        if (item == null || !(item.getItemMeta() instanceof PotionMeta meta)) return out;
        if (meta.getBasePotionType() != null) out.addAll(meta.getBasePotionType().getPotionEffects());
        out.addAll(meta.getCustomEffects());
        return out;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!enabled()) return;
        ConfigurationSection limits = limits();
        ItemStack item = event.getItem();
        // banned-items holds material names such as GOLDEN_APPLE. It is checked before the potion
        // rules, so a banned potion item gets this message.
        if (limits != null && limits.getStringList("banned-items").contains(item.getType().name())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cThat item is banned in this Progression.");
            return;
        }
        // Only potions answer to the potion rules: food and other items pass.
        String problem = item.getItemMeta() instanceof PotionMeta ? potionProblem(effectsOf(item)) : null;
        if (problem != null) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§c" + problem);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSplash(PotionSplashEvent event) {
        if (!enabled()) return;
        ThrownPotion potion = event.getPotion();
        // Uses the thrown entity's effects. The first problem found cancels the whole splash.
        String problem = potionProblem(new ArrayList<>(potion.getEffects()));
        if (problem != null) {
            event.setCancelled(true);
            // The thrower may be a dispenser or missing, and then no message is sent.
            if (potion.getShooter() instanceof Player p) p.sendMessage("§c" + problem);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!enabled() || !(event.getEntity() instanceof Player p)) return;
        ConfigurationSection limits = limits();
        if (limits == null) return;
        Material type = event.getItem().getItemStack().getType();
        // Only materials listed under max-items.<MATERIAL> are limited.
        if (!limits.isSet("max-items." + type.name())) return;
        int max = limits.getInt("max-items." + type.name());
        int have = 0;
        for (ItemStack it : p.getInventory().getContents()) if (it != null && it.getType() == type) have += it.getAmount();
        // Cancels the whole pickup, never part of it. With max 64 and 60 already held, picking up
        // 5 gives 65 and is refused.
        if (have + event.getItem().getItemStack().getAmount() > max) event.setCancelled(true);
    }

    /** Whether the current phase bans the given ability. */
    public boolean abilityBanned(String abilityKey) {
        // Nothing is banned while progression is off or the phase has no section.
        if (!enabled()) return false;
        ConfigurationSection limits = limits();
        return limits != null && limits.getStringList("banned-abilities").contains(abilityKey);
    }

    /** From phase 3, carrying the dragon egg halves ability cooldowns (at least 1 second). */
    public int adjustCooldown(Player player, int seconds) {
        if (enabled() && stage >= 3 && player.getInventory().contains(Material.DRAGON_EGG)) {
            // Integer halving: 7 becomes 3, and 1 becomes 0 but is raised to 1.
            return Math.max(1, seconds / 2);
        }
        return seconds;
    }

    // ----------------------------------------------------------------- tick

    private void tick() {
        // Read once per run so every player in this run sees the same setting.
        boolean on = enabled();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // False while progression is off, so egg hearts are removed from everyone then.
            boolean egg = on && stage >= 3 && p.getInventory().contains(Material.DRAGON_EGG);
            eggHearts(p, egg);

            // Carry Enchanted Obsidian and you glow, and your tab name goes yellow: the server
            // can always see who holds the pieces. Dropping the last one clears it next tick.
            boolean holder = false;
            for (ItemStack it : p.getInventory().getContents()) if (isEnchantedObsidian(it)) { holder = true; break; }
            if (holder) {
                // 60 ticks outlasts the 40-tick period, so the glow never lapses between runs.
                // Particles, ambient and icon are hidden.
                p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 60, 0, false, false, false));
                p.setPlayerListName("§e" + p.getName());
            } else if (p.getPlayerListName().equals("§e" + p.getName()) && !p.isGlowing()) {
                p.setPlayerListName(null);
            }

            // Everything above runs whether or not progression is on. Everything below needs it
            // on.
            if (!on) continue;

            for (ItemStack armour : p.getInventory().getArmorContents()) clamp(armour);
            clamp(p.getInventory().getItemInMainHand());
            clamp(p.getInventory().getItemInOffHand());

            // Admins are exempt from the phase 1 armour rule.
            if (stage == 1 && !p.hasPermission("blissgems.admin")) diamondOnly(p);
        }
    }

    /**
     * Phase 1 allows only diamond armour (plus elytra, heads and carved pumpkins): anything else
     * worn goes back into the inventory, or drops if it doesn't fit.
     */
    private void diamondOnly(Player p) {
        // Edited as an array and written back in one call at the end.
        ItemStack[] armour = p.getInventory().getArmorContents();
        boolean moved = false;
        for (int i = 0; i < armour.length; i++) {
            ItemStack piece = armour[i];
            if (piece == null || piece.getType().isAir()) continue;
            // Kept: names starting DIAMOND_ or ending _HEAD, elytra and carved pumpkins. An
            // IRON_HELMET or netherite piece is taken off.
            if (piece.getType().name().startsWith("DIAMOND_") || piece.getType() == Material.ELYTRA
                    || piece.getType().name().endsWith("_HEAD") || piece.getType() == Material.CARVED_PUMPKIN) continue;
            armour[i] = null;
            // addItem returns what didn't fit, and that part is dropped at the player's feet.
            for (ItemStack left : p.getInventory().addItem(piece).values()) p.getWorld().dropItemNaturally(p.getLocation(), left);
            moved = true;
        }
        if (moved) {
            // The armour is written back, and the player messaged, only when something moved.
            p.getInventory().setArmorContents(armour);
            p.sendMessage("§cOnly plain diamond armour is allowed in Progression 1.");
        }
    }

    /** The dragon egg grants +10 hearts (20 health) for as long as it applies. */
    private void eggHearts(Player p, boolean on) {
        AttributeInstance attr = p.getAttribute(Attributes.maxHealth());
        if (attr == null) return;
        AttributeModifier current = null;
        // Finds the egg modifier by key, so repeated ticks add it once and remove it once.
        for (AttributeModifier m : attr.getModifiers()) if (eggKey.equals(m.getKey())) current = m;
        if (on && current == null) {
            // Adds a flat 20 max health to the base value.
            attr.addModifier(new AttributeModifier(eggKey, 20.0, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
        } else if (!on && current != null) {
            attr.removeModifier(current);
            // After removal, health above the new maximum is cut down to it. A player at 40 health
            // whose maximum drops to 20 ends at 20.
            if (p.getHealth() > attr.getValue()) p.setHealth(attr.getValue());
        }
    }
}
