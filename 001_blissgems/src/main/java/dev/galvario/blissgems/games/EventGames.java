/*
 * Runs a one-life match for the online players, in one of two modes, and keeps its state in
 * games.yml so a restart resumes it. Staff drive everything through command(), which dispatches to
 * start, stop, elimination, revive, scoring and event helpers; each of these changes the shared
 * sets and maps, then calls save() and usually refreshNames(). Deaths reach onDeath, which credits
 * the killer and calls eliminate(); eliminate then checks whether one participant is left. A
 * repeating tick() runs every 40 server ticks and handles tracker compasses and prize-piece
 * effects even with no match, then blood-moon timing, and during a match the off-hand shield rule,
 * kill quotas and glowing deadlines. The load() call in the constructor must come before the timer
 * so the first tick sees the restored state.
 */
package dev.galvario.blissgems.games;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Attributes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * The event games, in two modes: ENERGY and DRAGON. Tracks participants, eliminations,
 * kills, points and worth, the tracker compass, the prize pieces and the blood moon.
 * State is kept in games.yml.
 */
public final class EventGames implements Listener {

    public enum Mode { ENERGY, DRAGON }

    /**
     * Plugin handle used for config, scheduling, namespaced keys and the gem and energy managers.
     */
    private final BlissGems plugin;
    private final File file;
    /**
     * Key under which a prize piece stores its piece name as a string in the item's persistent
     * data.
     */
    private final NamespacedKey pieceKey;
    /**
     * Key under which a tracker compass stores its expiry as an epoch-millisecond long.
     */
    private final NamespacedKey trackerKey;

    /**
     * Null means no match is running; running(), abilityBanned() and most handlers test this
     * first.
     */
    private Mode mode;
    /**
     * Participant UUIDs, fixed at start() apart from staff eliminations; out is kept as a subset
     * of these, so players.size() - out.size() is the number still alive.
     */
    private final Set<UUID> players = new HashSet<>();
    private final Set<UUID> out = new HashSet<>();
    /**
     * Epoch milliseconds of each participant's last kill; tick() falls back to startedAt when a
     * player has no entry.
     */
    private final Map<UUID, Long> lastKill = new HashMap<>();
    private final Map<UUID, Integer> points = new HashMap<>();
    private final Map<UUID, Integer> kills = new HashMap<>();
    private final Map<UUID, Integer> worth = new HashMap<>();
    private final Set<String> bannedGems = new HashSet<>();
    /**
     * Epoch-millisecond end of each player's double-energy window, checked against the current
     * time in onDeath.
     */
    private final Map<UUID, Long> doubleUntil = new HashMap<>();
    /**
     * Epoch-millisecond deadline by which a glowing player must get a kill; onDeath removes the
     * entry when they do.
     */
    private final Map<UUID, Long> glowDeadline = new HashMap<>();

    private boolean bloodMoon;
    /**
     * Start and end of the blood moon in epoch milliseconds; showBloodMoon uses both to size the
     * boss-bar progress.
     */
    private long bloodMoonStart;
    private long bloodMoonUntil;
    /**
     * Created lazily by showBloodMoon and discarded by endBloodMoon.
     */
    private BossBar bloodBar;

    /**
     * Epoch milliseconds at which the match began; it is the kill-quota baseline for players
     * without a kill yet.
     */
    private long startedAt;
    private static final long BLOOD_DAY = 80040L;

    public EventGames(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "games.yml");
        this.pieceKey = new NamespacedKey(plugin, "games-piece");
        this.trackerKey = new NamespacedKey(plugin, "tracker-expires");
        load();
        // Delay and period are in server ticks, so the first tick runs 40 ticks after construction
        // and then every 40 ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 40L, 40L);
    }

    /** True while a match is in progress. */
    public boolean running() { return mode != null; }

    /**
     * Null while no match is running.
     */
    public Mode mode() { return mode; }

    /** True if this player is a participant who has been eliminated. */
    public boolean isOut(Player p) { return out.contains(p.getUniqueId()); }

    /** True when the Energy Games are running and configured to hide gem stages. */
    public boolean hidesGemStages() {
        // The hide flag defaults to true when the config key is missing; Dragon mode never hides
        // stages.
        return mode == Mode.ENERGY && plugin.getConfig().getBoolean("games.energy.hide-gem-stages", true);
    }

    /** True while the active game has this gem's abilities sealed away. */
    public boolean abilityBanned(String abilityKey) {
        // A null mode short-circuits, so bans left over in the set have no effect once the match
        // ends.
        if (mode == null || abilityKey == null) return false;
        // Matches by prefix: with "fire" banned, the key "fire-dash" is blocked because it starts
        // with "fire-", while "firestorm" is not.
        for (String gem : bannedGems) if (abilityKey.startsWith(gem + "-")) return true;
        return false;
    }

    // ===== Master command =====

    public void command(CommandSender sender, String[] args) {
        // args[0] is the outer command word, so the sub-command is args[1]; with no sub-command it
        // shows the status.
        String sub = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "status";
        switch (sub) {
            case "energy", "dragon" -> {
                // Starting needs the explicit word "start" after the mode, so "/bliss games
                // energy" alone only prints usage.
                if (args.length >= 3 && args[2].equalsIgnoreCase("start"))
                    start(sender, sub.equals("energy") ? Mode.ENERGY : Mode.DRAGON);
                else sender.sendMessage("§7/bliss games " + sub + " start");
            }
            case "stop" -> stop(sender);
            // The target is added to players first, so staff can eliminate someone who was not a
            // participant; eliminate() would otherwise ignore them.
            case "eliminate" -> withPlayer(sender, args, p -> {
                if (mode == null) sender.sendMessage("§cNo games are running.");
                else if (out.contains(p.getUniqueId())) sender.sendMessage("§7" + p.getName() + " is already out.");
                else { players.add(p.getUniqueId()); eliminate(p, "removed by staff"); sender.sendMessage("§a" + p.getName() + " is eliminated."); }
            });
            case "revive" -> reviveCommand(sender, args);
            case "worth" -> worthCommand(sender, args);
            case "ban" -> gemBan(sender, args, true);
            case "unban" -> gemBan(sender, args, false);
            case "points" -> pointsCommand(sender, args);
            case "double" -> doubleEnergy(sender, args);
            case "glow" -> glowEvent(sender, args);
            case "border" -> border(sender, args);
            case "bloodmoon" -> {
                // Accepts the minutes either as args[2] or args[3]; a missing or non-numeric value
                // becomes 0, which startBloodMoon replaces with the configured default.
                if (args.length >= 3 && args[2].equalsIgnoreCase("off")) endBloodMoon();
                else startBloodMoon(args.length >= 4 ? parse(args[3], 0) : (args.length >= 3 ? parse(args[2], 0) : 0));
            }
            case "piece" -> givePiece(sender, args);
            default -> status(sender);
        }
    }

    private void status(CommandSender sender) {
        if (mode == null) {
            sender.sendMessage("§7No games running. /bliss games <energy|dragon> start");
            return;
        }
        // With 10 participants and 3 out, this reports "7 left of 10".
        sender.sendMessage("§6" + title() + " §7- " + (players.size() - out.size()) + " left of " + players.size()
                + ", banned gems: " + (bannedGems.isEmpty() ? "none" : String.join(", ", bannedGems)));
        sender.sendMessage("§7/bliss games <stop|eliminate|revive|worth|points|ban|unban|double|glow|border|bloodmoon [minutes|off]|piece>");
    }

    /** Resolve a player name, message and stop if it isn't an online player. */
    private void withPlayer(CommandSender sender, String[] args, PlayerAction action) {
        // Bukkit.getPlayer only resolves online players, so an offline name falls through to
        // "Player not found."
        Player p = args.length >= 3 ? Bukkit.getPlayer(args[2]) : null;
        if (p == null) { sender.sendMessage("§cPlayer not found."); return; }
        action.run(p);
    }

    private String title() { return mode == Mode.DRAGON ? "Dragon Games" : "Energy Games"; }

    /** Begin a match: everyone online becomes a participant, except spectators and (unless configured) staff. */
    private void start(CommandSender sender, Mode mode) {
        // Refuses a second start instead of wiping the running match's state.
        if (this.mode != null) {
            sender.sendMessage("§cThe " + title() + " are already running. /bliss games stop first.");
            return;
        }
        // Every map and set is cleared before anything else, so no points, kills, deadlines or
        // bans carry over from an earlier match.
        this.mode = mode;
        players.clear();
        out.clear();
        lastKill.clear();
        points.clear();
        kills.clear();
        worth.clear();
        doubleUntil.clear();
        glowDeadline.clear();
        bannedGems.clear();
        bloodMoon = false;
        startedAt = System.currentTimeMillis();

        // Dragon mode starts from the configured gem bans; Energy mode starts with none until
        // staff add them.
        if (mode == Mode.DRAGON)
            bannedGems.addAll(plugin.getConfig().getStringList("games.dragon.banned-gems"));

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            // Staff are skipped unless games.include-staff is true, and spectators are always
            // skipped.
            if (p.hasPermission("blissgems.admin") && !plugin.getConfig().getBoolean("games.include-staff", false)) continue;
            players.add(p.getUniqueId());
            // Only Dragon mode assigns a random worth per participant; Energy mode leaves worth()
            // on its configured default.
            if (mode == Mode.DRAGON) worth.put(p.getUniqueId(), randomWorth());
        }
        save();
        refreshNames();
        for (Player p : Bukkit.getOnlinePlayers()) plugin.getGemManager().updateGemTextures(p);
        announce("&6&l" + title().toUpperCase() + " &7have begun. &f" + players.size() + "&7 players, one life each.");
        for (Player p : Bukkit.getOnlinePlayers())
            p.playSound(p.getLocation(), Sound.EVENT_RAID_HORN, 1f, 1f);
    }

    private void stop(CommandSender sender) {
        if (mode == null) {
            sender.sendMessage("§7Nothing is running.");
            return;
        }
        announce("&6&l" + title().toUpperCase() + " &7are over.");
        // The blood moon is ended before mode is cleared, since it is not tied to a match and
        // would otherwise keep running.
        if (bloodMoon) endBloodMoon();
        mode = null;
        save();
        refreshNames();
        for (Player p : Bukkit.getOnlinePlayers()) plugin.getGemManager().updateGemTextures(p);
        // Spectators from the match shouldn't stay spectators after it.
        for (Player p : Bukkit.getOnlinePlayers())
            if (out.contains(p.getUniqueId()) && p.getGameMode() == GameMode.SPECTATOR)
                p.setGameMode(GameMode.SURVIVAL);
    }

    /**
     * Gem names are lower-cased so the prefix test in abilityBanned matches consistently; the ban
     * takes effect even with no match running, but abilityBanned ignores it then.
     */
    private void gemBan(CommandSender sender, String[] args, boolean ban) {
        if (args.length < 3) { sender.sendMessage("§7/bliss games " + (ban ? "ban" : "unban") + " <gem>"); return; }
        String gem = args[2].toLowerCase(Locale.ROOT);
        if (ban) bannedGems.add(gem);
        else bannedGems.remove(gem);
        save();
        announce("&7The &f" + gem + " &7gem is " + (ban ? "&cbanned" : "&aallowed again") + "&7.");
    }

    /** Mark a participant as out, announce it and check whether someone has won. */
    private void eliminate(Player p, String why) {
        // Non-participants and players already out are ignored; out.add returning false makes a
        // second elimination a no-op.
        if (mode == null || !players.contains(p.getUniqueId()) || !out.add(p.getUniqueId())) return;
        save();
        refreshNames();
        announce("&c&l✖ " + p.getName() + " &7is eliminated &8(" + why + ")&7. &f" + (players.size() - out.size()) + "&7 left.");
        if (plugin.getConfig().getBoolean("games.eliminated-spectate", true)) {
            // The spectator switch waits one tick and is skipped for dead players; those are
            // handled by onRespawn after they respawn.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline() && !p.isDead()) p.setGameMode(GameMode.SPECTATOR);
            }, 1L);
        }
        checkWinner();
    }

    /** Bring an eliminated player back into the games. */
    private void revive(Player p) {
        // Does nothing unless the player was actually out.
        if (!out.remove(p.getUniqueId())) return;
        // Restart their kill-quota clock.
        lastKill.put(p.getUniqueId(), System.currentTimeMillis());
        save();
        refreshNames();
        // Only spectators are moved, and they are sent to their current world's spawn rather than
        // where they were spectating.
        if (p.getGameMode() == GameMode.SPECTATOR) {
            p.setGameMode(GameMode.SURVIVAL);
            p.teleport(p.getWorld().getSpawnLocation());
        }
        announce("&a&l✦ " + p.getName() + " &7is back in the games.");
    }

    /**
     * Fires only when exactly one participant remains; the match itself is not stopped here.
     */
    private void checkWinner() {
        List<UUID> alive = new ArrayList<>(players);
        alive.removeAll(out);
        if (alive.size() != 1) return;
        Player winner = Bukkit.getPlayer(alive.get(0));
        // Falls back to the offline-player name when the winner has logged off.
        String name = winner != null ? winner.getName() : Bukkit.getOfflinePlayer(alive.get(0)).getName();
        announce("&6&l✦ " + name + " WINS THE " + title().toUpperCase() + "!");
        if (mode == Mode.DRAGON && winner != null && plugin.getConfig().getBoolean("games.dragon.egg-to-winner", true)) {
            // Leftover stacks from a full inventory are dropped at the winner's feet.
            for (ItemStack left : winner.getInventory().addItem(new ItemStack(Material.DRAGON_EGG)).values())
                winner.getWorld().dropItemNaturally(winner.getLocation(), left);
        }
        for (Player p : Bukkit.getOnlinePlayers())
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    // ===== Death = elimination =====

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        if (mode == null) return;
        Player victim = event.getEntity();
        // Deaths of non-participants, or of players already out, change no game state.
        if (!players.contains(victim.getUniqueId()) || out.contains(victim.getUniqueId())) return;

        Player killer = victim.getKiller();
        // Credit goes only to a killer who is a participant and still alive in the games.
        if (killer != null && players.contains(killer.getUniqueId()) && !out.contains(killer.getUniqueId())) {
            lastKill.put(killer.getUniqueId(), System.currentTimeMillis());
            glowDeadline.remove(killer.getUniqueId()); // the glowing deadline is satisfied
            // The victim's kill count is read before the killer's count is incremented.
            int victimKills = kills.getOrDefault(victim.getUniqueId(), 0);
            kills.merge(killer.getUniqueId(), 1, Integer::sum);
            if (mode == Mode.DRAGON) {
                // The victim's worth, plus a bonus for every kill they had.
                int worth = worth(victim.getUniqueId())
                        + victimKills * plugin.getConfig().getInt("games.dragon.points-per-victim-kill", 5);
                points.merge(killer.getUniqueId(), worth, Integer::sum);
                killer.sendMessage("§6+" + worth + " points §7(" + points(killer) + " total)");
            } else if (doubleUntil.getOrDefault(killer.getUniqueId(), 0L) > System.currentTimeMillis()) {
                plugin.getEnergyManager().addEnergy(killer, plugin.getConfigManager().getEnergyGainOnKill());
                killer.sendMessage("§b§lDOUBLE ENERGY §7- the kill paid twice.");
            }
        }
        // Runs for every participant death, with or without a killer, so any death ends that
        // player's match.
        eliminate(victim, killer != null ? "killed by " + killer.getName() : "died");
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Eliminated players return as spectators.
        if (mode != null && out.contains(event.getPlayer().getUniqueId())
                && plugin.getConfig().getBoolean("games.eliminated-spectate", true)) {
            // Delayed one tick so the game-mode change applies after the respawn completes.
            Bukkit.getScheduler().runTaskLater(plugin, () -> event.getPlayer().setGameMode(GameMode.SPECTATOR), 1L);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Re-applies team membership so a joining player's name tag gets the correct colour.
        if (mode != null) refreshNames();
    }

    // ===== Motivation mechanics =====

    /** A random half (rounded up) of the living online players. */
    private List<Player> randomHalf() {
        // Only online, not-yet-eliminated participants are candidates.
        List<Player> alive = new ArrayList<>();
        for (UUID id : players) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && !out.contains(id)) alive.add(p);
        }
        Collections.shuffle(alive);
        // Rounds up: 5 alive gives (5 + 1) / 2 = 3 chosen, and 0 alive gives an empty list.
        return alive.subList(0, (alive.size() + 1) / 2);
    }

    private void doubleEnergy(CommandSender sender, String[] args) {
        // Duration defaults to 120 minutes when missing or not a number.
        int minutes = args.length >= 3 ? parse(args[2], 120) : 120;
        // The long literal forces long arithmetic: 120 minutes gives 7,200,000 ms.
        long until = System.currentTimeMillis() + minutes * 60_000L;
        List<String> names = new ArrayList<>();
        for (Player p : randomHalf()) {
            doubleUntil.put(p.getUniqueId(), until);
            names.add(p.getName());
            p.sendMessage("§b§lDOUBLE ENERGY §7- your kills pay twice for " + minutes + " minutes.");
        }
        save();
        announce("&b&lDOUBLE ENERGY &7for " + minutes + " minutes: &f" + String.join(", ", names));
    }

    private void glowEvent(CommandSender sender, String[] args) {
        // Defaults to 5 hours, which is 5 × 3,600,000 = 18,000,000 ms until the deadline.
        int hours = args.length >= 3 ? parse(args[2], 5) : 5;
        long deadline = System.currentTimeMillis() + hours * 3_600_000L;
        List<String> names = new ArrayList<>();
        for (Player p : randomHalf()) {
            glowDeadline.put(p.getUniqueId(), deadline);
            names.add(p.getName());
            p.sendMessage("§e§lGLOWING §7- get a kill within " + hours + " hours or you're out.");
        }
        save();
        announce("&e&lGLOWING EVENT &7(" + hours + "h to get a kill): &f" + String.join(", ", names));
    }

    private void border(CommandSender sender, String[] args) {
        if (args.length < 4) { sender.sendMessage("§7/bliss games border <size> <minutes>"); return; }
        int size = parse(args[2], 0);
        int minutes = parse(args[3], 0);
        // A missing, non-numeric or non-positive size quietly does nothing.
        if (size <= 0) return;
        // Uses the sender's world for a player sender and the first loaded world for the console.
        World w = sender instanceof Player p ? p.getWorld() : Bukkit.getWorlds().get(0);
        // setSize takes seconds, so minutes are multiplied by 60, and negative minutes are clamped
        // to an instant change.
        w.getWorldBorder().setSize(size, Math.max(0, minutes) * 60L);
        announce("&c&lTHE BORDER CLOSES &7to &f" + size + "&7 blocks over " + minutes + " minutes.");
    }

    /**
     * Returns the fallback for anything Integer.parseInt rejects, including an empty string.
     */
    private static int parse(String s, int fallback) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    // ===== Blood moon =====

    private void startBloodMoon(int minutes) {
        // A value of zero or less falls back to games.blood-moon-minutes, default 90.
        if (minutes <= 0) minutes = plugin.getConfig().getInt("games.blood-moon-minutes", 90);
        bloodMoon = true;
        bloodMoonStart = System.currentTimeMillis();
        // With 90 minutes the end lies 5,400,000 ms after the start.
        bloodMoonUntil = bloodMoonStart + minutes * 60_000L;
        save();
        showBloodMoon();
        announce("&4&lTHE BLOOD MOON RISES &7- " + minutes + " minutes. No alliances, and the night is hungry.");
        for (Player p : Bukkit.getOnlinePlayers())
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.8f, 0.5f);
    }

    private void endBloodMoon() {
        // Guards against a double end, which would repeat the announcement and reset player clocks
        // again.
        if (!bloodMoon) return;
        bloodMoon = false;
        save();
        // removeAll detaches every viewer before the bar is dropped, and the next showBloodMoon
        // creates a fresh one.
        if (bloodBar != null) { bloodBar.removeAll(); bloodBar = null; }
        // Put everyone back on the world's clock.
        for (Player p : Bukkit.getOnlinePlayers()) p.resetPlayerTime();
        announce("&7The Blood Moon sets.");
    }

    /**
     * Called on start and on every tick while the blood moon lasts, so players who join or change
     * worlds are added or removed within one tick period.
     */
    private void showBloodMoon() {
        if (bloodBar == null) {
            bloodBar = Bukkit.createBossBar("§4§l- The Blood Moon -", BarColor.RED, BarStyle.SOLID,
                    BarFlag.DARKEN_SKY, BarFlag.CREATE_FOG);
        }
        long now = System.currentTimeMillis();
        // Fraction of time remaining: 30 of 90 minutes left gives 0.333; Math.max(1, ...) prevents
        // division by zero when start equals end.
        double left = (double) (bloodMoonUntil - now) / Math.max(1, bloodMoonUntil - bloodMoonStart);
        // Clamped to 0..1, since the boss bar rejects progress outside that range.
        bloodBar.setProgress(Math.max(0.0, Math.min(1.0, left)));
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only overworld players see the bar and get the fixed night clock.
            boolean overworld = p.getWorld().getEnvironment() == World.Environment.NORMAL;
            if (overworld) {
                bloodBar.addPlayer(p);
                long full = p.getWorld().getFullTime();
                // Example: full time 50,000 gives 50,000 - 2,000 = 48,000, the start of the
                // current day.
                long dayStart = full - Math.floorMod(full, 24000L); // start of the current day
                // Pins the player's clock at midnight (time of day 18000).
                p.setPlayerTime(BLOOD_DAY * 24000L + 18000L - dayStart, false);
            } else bloodBar.removePlayer(p);
        }
    }

    /**
     * ignoreCancelled skips bed entries that another listener has already blocked.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBed(PlayerBedEnterEvent event) {
        if (!bloodMoon) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage("§4You can't sleep through the Blood Moon.");
    }

    @EventHandler(ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // Only natural spawns are altered, so spawner, egg or command mobs stay normal.
        if (!bloodMoon || event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) return;
        if (event.getEntity() instanceof Creeper c) c.setPowered(true);
        else if (event.getEntity() instanceof Zombie z) {
            // Full enchanted netherite, with no drops so it can't be scavenged.
            if (z.getEquipment() != null) {
                z.getEquipment().setHelmet(enchanted(Material.NETHERITE_HELMET, Enchantment.PROTECTION, 4));
                z.getEquipment().setChestplate(enchanted(Material.NETHERITE_CHESTPLATE, Enchantment.PROTECTION, 4));
                z.getEquipment().setLeggings(enchanted(Material.NETHERITE_LEGGINGS, Enchantment.PROTECTION, 4));
                z.getEquipment().setBoots(enchanted(Material.NETHERITE_BOOTS, Enchantment.PROTECTION, 4));
                z.getEquipment().setItemInMainHand(enchanted(Material.NETHERITE_SWORD, Enchantment.SHARPNESS, 5));
                noDrops(z);
            }
        } else if (event.getEntity() instanceof Skeleton sk) {
            if (sk.getEquipment() != null) {
                ItemStack bow = enchanted(Material.BOW, Enchantment.POWER, 5);
                bow.addUnsafeEnchantment(Enchantment.PUNCH, 2);
                bow.addUnsafeEnchantment(Enchantment.FLAME, 1);
                sk.getEquipment().setItemInMainHand(bow);
                noDrops(sk);
            }
        } else if (event.getEntity() instanceof Spider s) {
            // Duration -1 makes the effect infinite; amplifier 1 is Strength II.
            s.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, -1, 1));
        }
    }

    /**
     * Unsafe enchanting allows levels above the vanilla maximum and enchantments the item would
     * not normally take.
     */
    private static ItemStack enchanted(Material material, Enchantment enchantment, int level) {
        ItemStack item = new ItemStack(material);
        item.addUnsafeEnchantment(enchantment, level);
        return item;
    }

    /**
     * Sets a zero drop chance per slot; slots that the mob's equipment rejects throw
     * IllegalArgumentException, which is skipped.
     */
    private static void noDrops(LivingEntity mob) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            try { mob.getEquipment().setDropChance(slot, 0f); } catch (IllegalArgumentException ignored) { }
        }
    }

    // ===== Prize pieces =====

    private void givePiece(CommandSender sender, String[] args) {
        // Needs both a player and a piece name; with fewer arguments only the usage is shown.
        Player p = args.length >= 4 ? Bukkit.getPlayer(args[2]) : null;
        if (p == null) { sender.sendMessage("§7/bliss games piece <player> <sword|axe|helmet|chestplate|leggings|boots>"); return; }
        ItemStack item;
        String lore;
        switch (args[3].toLowerCase(Locale.ROOT)) {
            // Only the sword and axe are enchanted here; the other pieces get their bonuses from
            // pieceEffects, which looks for the stored piece name.
            case "sword" -> { item = new ItemStack(Material.NETHERITE_SWORD); item.addUnsafeEnchantment(Enchantment.SHARPNESS, 6); lore = "Sharpness VI"; }
            case "axe" -> { item = new ItemStack(Material.NETHERITE_AXE); item.addUnsafeEnchantment(Enchantment.SHARPNESS, 6); lore = "Sharpness VI"; }
            case "helmet" -> { item = new ItemStack(Material.NETHERITE_HELMET); lore = "+2 hearts"; }
            case "chestplate" -> { item = new ItemStack(Material.NETHERITE_CHESTPLATE); lore = "Strength I while worn"; }
            case "leggings" -> { item = new ItemStack(Material.NETHERITE_LEGGINGS); lore = "Weaving while worn"; }
            case "boots" -> { item = new ItemStack(Material.NETHERITE_BOOTS); lore = "Speed I while worn"; }
            default -> { sender.sendMessage("§cUnknown piece."); return; }
        }
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§lMythic " + capitalise(args[3]));
        meta.setLore(List.of("§e" + lore, "§8Energy Games"));
        // The lower-cased piece name stored here is what piece() reads back and pieceEffects
        // compares against.
        meta.getPersistentDataContainer().set(pieceKey, PersistentDataType.STRING, args[3].toLowerCase(Locale.ROOT));
        item.setItemMeta(meta);
        // Leftover stacks from a full inventory are dropped at the player's feet.
        for (ItemStack left : p.getInventory().addItem(item).values())
            p.getWorld().dropItemNaturally(p.getLocation(), left);
        sender.sendMessage("§aGave " + p.getName() + " the Mythic " + capitalise(args[3]) + ".");
    }

    private static String capitalise(String s) {
        // Example: "HELMET" becomes "Helmet"; an empty string is returned unchanged.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /** The prize piece this item is, if any. */
    private String piece(ItemStack item) {
        // Returns null for empty slots, items without meta, and items without the piece tag.
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(pieceKey, PersistentDataType.STRING);
    }

    // ===== Revive, worth and the tracker =====

    /** /bliss games revive <player>: free for staff; players still in the games pay
     *  points (Dragon Games) or energy (Energy Games). */
    public void reviveCommand(CommandSender sender, String[] args) {
        Player target = args.length >= 3 ? Bukkit.getPlayer(args[2]) : null;
        if (target == null) {
            sender.sendMessage("§7/bliss games revive <player>");
            return;
        }
        if (mode == null) {
            sender.sendMessage("§cNo games are running.");
            return;
        }
        // Covers both participants still alive and players who never took part.
        if (!out.contains(target.getUniqueId())) {
            sender.sendMessage("§7" + target.getName() + " is still in the games.");
            return;
        }
        // Admins revive for free and skip every payment check below.
        if (!sender.hasPermission("blissgems.admin")) {
            Player payer = sender instanceof Player pl ? pl : null;
            // Console senders without the permission, non-participants and eliminated players
            // cannot pay.
            if (payer == null || !players.contains(payer.getUniqueId()) || out.contains(payer.getUniqueId())) {
                sender.sendMessage("§cOnly players still in the games can buy a revive.");
                return;
            }
            int cost = reviveCost(target);
            boolean paid;
            if (mode == Mode.DRAGON) {
                paid = spendPoints(payer, cost);
            } else {
                // The payer must keep at least one energy.
                paid = plugin.getEnergyManager().getEnergy(payer) - cost >= 1;
                if (paid) plugin.getEnergyManager().removeEnergy(payer, cost);
            }
            if (!paid) {
                sender.sendMessage("§cReviving " + target.getName() + " costs " + cost
                        + (mode == Mode.DRAGON ? " points." : " energy."));
                return;
            }
        }
        revive(target);
        sender.sendMessage("§a" + target.getName() + " is back in the games.");
    }

    /** What reviving this player costs: their worth in the Dragon Games, else the configured energy cost. */
    public int reviveCost(Player target) {
        // In Dragon mode the cost is the target's worth, default 15; otherwise
        // games.energy.revive-cost, default 1.
        return mode == Mode.DRAGON
                ? worth(target.getUniqueId())
                : plugin.getConfig().getInt("games.energy.revive-cost", 1);
    }

    /** Set or report a player's worth in the Dragon Games. */
    private void worthCommand(CommandSender sender, String[] args) {
        Player p = args.length >= 3 ? Bukkit.getPlayer(args[2]) : null;
        if (p == null) {
            sender.sendMessage("§7/bliss games worth <player> [points]");
            return;
        }
        if (args.length >= 4) {
            // A negative or non-numeric value is stored as 0.
            worth.put(p.getUniqueId(), Math.max(0, parse(args[3], 0)));
            save();
        }
        sender.sendMessage("§6" + p.getName() + " §7is worth §f" + worth(p.getUniqueId()) + " §7points.");
    }

    /** Set, adjust or report a player's points. Prefix + or - to adjust instead of set. */
    private void pointsCommand(CommandSender sender, String[] args) {
        Player p = args.length >= 3 ? Bukkit.getPlayer(args[2]) : null;
        if (p == null) {
            sender.sendMessage("§7/bliss games points <player> [amount|+amount|-amount]");
            return;
        }
        if (args.length >= 4) {
            String arg = args[3];
            // Example with 10 points: "+5" sets 15, "-5" sets 5, "5" sets 5; the result is never
            // below 0.
            boolean relative = arg.startsWith("+") || arg.startsWith("-");
            // A leading "+" is stripped before parsing, while a leading "-" is kept so the amount
            // parses as negative.
            int amount = parse(relative && arg.startsWith("+") ? arg.substring(1) : arg, 0);
            points.put(p.getUniqueId(), Math.max(0, relative ? points(p) + amount : amount));
            save();
        }
        sender.sendMessage("§6" + p.getName() + " §7has §f" + points(p) + " §7points.");
    }

    public int worth(UUID id) {
        // Players without an entry get games.dragon.default-worth, default 15.
        return worth.getOrDefault(id, plugin.getConfig().getInt("games.dragon.default-worth", 15));
    }

    private int randomWorth() {
        // Each configured tier is equally likely to be picked.
        List<Integer> tiers = plugin.getConfig().getIntegerList("games.dragon.worth-tiers");
        if (tiers.isEmpty()) return plugin.getConfig().getInt("games.dragon.default-worth", 15);
        return tiers.get(ThreadLocalRandom.current().nextInt(tiers.size()));
    }

    public int points(Player p) {
        return points.getOrDefault(p.getUniqueId(), 0);
    }

    public boolean spendPoints(Player p, int cost) {
        int have = points(p);
        // Fails without changing anything when the balance is short, for example 10 points against
        // a cost of 15.
        if (have < cost) return false;
        points.put(p.getUniqueId(), have - cost);
        save();
        return true;
    }

    public boolean isPlayer(Player p) {
        return players.contains(p.getUniqueId());
    }

    /** A fresh tracker compass. */
    public ItemStack tracker() {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName("§a§lPlayer Tracker");
        meta.setLore(List.of("§7Points at the nearest player still in the games.", "§8Crumbles after one hour."));
        // Expiry is stored as an absolute epoch-millisecond time, so it keeps counting down while
        // the item sits in a chest or its holder is offline.
        meta.getPersistentDataContainer().set(trackerKey, PersistentDataType.LONG,
                System.currentTimeMillis() + plugin.getConfig().getInt("games.tracker-minutes", 60) * 60_000L);
        compass.setItemMeta(meta);
        return compass;
    }

    public void announce(String message) {
        // Turns & colour codes into section-sign codes before broadcasting.
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    // ===== Periodic duties =====

    private void tick() {
        long now = System.currentTimeMillis();

        // Trackers and prize pieces work outside a match too.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Both run for every online player whether or not a match is running.
            updateTrackers(p, now);
            pieceEffects(p);
        }

        // Blood moon upkeep, and its end once time runs out.
        if (bloodMoon) {
            // The blood moon can end here on its own timer, even with no match running.
            if (now >= bloodMoonUntil) endBloodMoon();
            else showBloodMoon();
        }

        // Everything below needs an active match.
        if (mode == null) return;

        // Dragon Games: shields may not be in the off-hand.
        if (mode == Mode.DRAGON && plugin.getConfig().getBoolean("games.dragon.ban-offhand-shields", true)) {
            for (UUID id : players) {
                Player p = Bukkit.getPlayer(id);
                // The shield is checked on each tick, so one equipped to the off-hand is moved
                // within one period.
                if (p != null && p.getInventory().getItemInOffHand().getType() == Material.SHIELD) {
                    ItemStack shield = p.getInventory().getItemInOffHand();
                    p.getInventory().setItemInOffHand(null);
                    // The shield goes back into the main inventory; anything that does not fit is
                    // dropped at the player's feet.
                    for (ItemStack left : p.getInventory().addItem(shield).values())
                        p.getWorld().dropItemNaturally(p.getLocation(), left);
                    p.sendMessage("§cOff-hand shields are banned in the Dragon Games.");
                }
            }
        }

        // Kill quota and glowing deadlines.
        long quota = mode == Mode.ENERGY
                ? plugin.getConfig().getLong("games.energy.kill-quota-days", 4) * 86_400_000L : 0L;
        for (UUID id : new ArrayList<>(players)) {
            Player p = Bukkit.getPlayer(id);
            if (p == null || out.contains(id)) continue;
            if (quota > 0) {
                // Measured from the last kill, or from the match start for players without one.
                if (now - lastKill.getOrDefault(id, startedAt) > quota) {
                    eliminate(p, "missed the kill quota");
                }
            }
            Long glow = glowDeadline.get(id);
            if (glow != null) {
                // The deadline entry is removed before elimination so the same deadline cannot
                // fire twice.
                if (now > glow) { glowDeadline.remove(id); eliminate(p, "no kill while glowing"); }
                else p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 60, 0, false, false, false));
            }
        }
    }

    private void updateTrackers(Player p, long now) {
        ItemStack[] contents = p.getInventory().getContents();
        // Iterates by index so an expired tracker can be cleared from its own slot with setItem.
        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            if (it == null || it.getType() != Material.COMPASS || !it.hasItemMeta()) continue;
            // Plain compasses have no expiry tag and are left alone.
            Long expires = it.getItemMeta().getPersistentDataContainer().get(trackerKey, PersistentDataType.LONG);
            if (expires == null) continue;
            if (now > expires) {
                p.getInventory().setItem(i, null);
                p.sendMessage("§7Your Player Tracker crumbled.");
                continue;
            }
            // Point it at the nearest target in the same world.
            Player nearest = null;
            double best = Double.MAX_VALUE;
            for (Player other : p.getWorld().getPlayers()) {
                if (other.equals(p) || other.getGameMode() == GameMode.SPECTATOR) continue;
                // During a match only alive participants are targets; with no match any
                // non-spectator in the same world counts.
                if (mode != null && (!players.contains(other.getUniqueId()) || out.contains(other.getUniqueId()))) continue;
                // Squared distance gives the same nearest player without a square root.
                double d = other.getLocation().distanceSquared(p.getLocation());
                if (d < best) { best = d; nearest = other; }
            }
            if (nearest != null) {
                CompassMeta meta = (CompassMeta) it.getItemMeta();
                meta.setLodestone(nearest.getLocation());
                // Lodestone tracking is turned off so the compass points at the stored location
                // without a lodestone block there.
                meta.setLodestoneTracked(false);
                it.setItemMeta(meta);
            }
        }
    }

    /**
     * Called every 40 ticks; effects last 60 ticks, so they stay on while the piece is worn and
     * run out within three seconds after it is removed.
     */
    private void pieceEffects(Player p) {
        // Helmet: two extra hearts.
        AttributeInstance hp = p.getAttribute(Attributes.maxHealth());
        if (hp != null) {
            // The modifier is found by this key, so it is added at most once and can be removed
            // again later.
            NamespacedKey key = new NamespacedKey(plugin, "games-helmet");
            AttributeModifier current = null;
            for (AttributeModifier m : hp.getModifiers()) if (key.equals(m.getKey())) current = m;
            boolean wearing = "helmet".equals(piece(p.getInventory().getHelmet()));
            if (wearing && current == null)
                hp.addModifier(new AttributeModifier(key, 4.0, AttributeModifier.Operation.ADD_NUMBER,
                        EquipmentSlotGroup.ANY));
            else if (!wearing && current != null) {
                hp.removeModifier(current);
                // Health is clamped so it never exceeds the reduced maximum after the helmet comes
                // off.
                if (p.getHealth() > hp.getValue()) p.setHealth(hp.getValue());
            }
        }
        // Chestplate, boots and leggings: potion effects while worn.
        ItemStack chest = p.getInventory().getChestplate();
        ItemStack legs = p.getInventory().getLeggings();
        ItemStack boots = p.getInventory().getBoots();
        if ("chestplate".equals(piece(chest)))
            p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, false, false, true));
        if ("boots".equals(piece(boots)))
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0, false, false, true));
        if ("leggings".equals(piece(legs))) {
            // The effect is looked up by key in the registry and skipped if the server does not
            // know it.
            PotionEffectType weaving = Registry.EFFECT.get(NamespacedKey.minecraft("weaving"));
            if (weaving != null) p.addPotionEffect(new PotionEffect(weaving, 60, 0, false, false, true));
        }
    }

    // ===== Name-tag teams =====

    private void refreshNames() {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        // Alive participants are green in Dragon mode and blue otherwise; eliminated ones are red.
        Team in = team(board, "bliss_games_in", mode == Mode.DRAGON ? ChatColor.GREEN : ChatColor.BLUE);
        Team gone = team(board, "bliss_games_out", ChatColor.RED);
        for (Player p : Bukkit.getOnlinePlayers()) {
            String entry = p.getName();
            // With no match running, or for non-participants, the name is removed from both teams
            // so the colouring disappears.
            if (mode == null || !players.contains(p.getUniqueId())) {
                in.removeEntry(entry);
                gone.removeEntry(entry);
            } else if (out.contains(p.getUniqueId())) {
                gone.addEntry(entry);
            } else {
                in.addEntry(entry);
            }
        }
    }

    /**
     * Reuses a team already on the main scoreboard and registers it only if absent; the colour is
     * reapplied on every call.
     */
    private static Team team(Scoreboard board, String name, ChatColor color) {
        Team t = board.getTeam(name);
        if (t == null) t = board.registerNewTeam(name);
        t.setColor(color);
        return t;
    }

    // ===== Persistence =====

    private void load() {
        // A missing file loads as an empty configuration, which leaves no match running and all
        // collections empty.
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        String m = y.getString("mode");
        // The stored text must be an exact Mode constant name; save() writes mode.name().
        mode = m == null ? null : Mode.valueOf(m);
        for (String s : y.getStringList("participants")) players.add(UUID.fromString(s));
        for (String s : y.getStringList("out")) out.add(UUID.fromString(s));
        bannedGems.addAll(y.getStringList("banned-gems"));
        bloodMoon = y.getBoolean("blood-moon");
        bloodMoonStart = y.getLong("blood-moon-start");
        bloodMoonUntil = y.getLong("blood-moon-until");
        // When no start time is stored, the current time is used, so kill-quota counting restarts
        // from load.
        startedAt = y.getLong("started-at", System.currentTimeMillis());
        if (y.isConfigurationSection("last-kill")) for (String k : y.getConfigurationSection("last-kill").getKeys(false))
            lastKill.put(UUID.fromString(k), y.getLong("last-kill." + k));
        if (y.isConfigurationSection("points")) for (String k : y.getConfigurationSection("points").getKeys(false))
            points.put(UUID.fromString(k), y.getInt("points." + k));
        if (y.isConfigurationSection("worth")) for (String k : y.getConfigurationSection("worth").getKeys(false))
            worth.put(UUID.fromString(k), y.getInt("worth." + k));
        if (y.isConfigurationSection("kills")) for (String k : y.getConfigurationSection("kills").getKeys(false))
            kills.put(UUID.fromString(k), y.getInt("kills." + k));
        if (y.isConfigurationSection("double-until")) for (String k : y.getConfigurationSection("double-until").getKeys(false))
            doubleUntil.put(UUID.fromString(k), y.getLong("double-until." + k));
        if (y.isConfigurationSection("glow-deadline")) for (String k : y.getConfigurationSection("glow-deadline").getKeys(false))
            glowDeadline.put(UUID.fromString(k), y.getLong("glow-deadline." + k));
    }

    /**
     * Rebuilds the whole file from memory on every call, so an entry removed in memory also
     * disappears from disk.
     */
    private void save() {
        YamlConfiguration y = new YamlConfiguration();
        // Setting a null value removes the key, which load() reads back as no match running.
        y.set("mode", mode == null ? null : mode.name());
        y.set("participants", players.stream().map(UUID::toString).toList());
        y.set("out", out.stream().map(UUID::toString).toList());
        y.set("banned-gems", new ArrayList<>(bannedGems));
        y.set("blood-moon", bloodMoon);
        y.set("blood-moon-start", bloodMoonStart);
        y.set("blood-moon-until", bloodMoonUntil);
        y.set("started-at", startedAt);
        lastKill.forEach((k, v) -> y.set("last-kill." + k, v));
        points.forEach((k, v) -> y.set("points." + k, v));
        kills.forEach((k, v) -> y.set("kills." + k, v));
        worth.forEach((k, v) -> y.set("worth." + k, v));
        doubleUntil.forEach((k, v) -> y.set("double-until." + k, v));
        glowDeadline.forEach((k, v) -> y.set("glow-deadline." + k, v));
        try {
            y.save(file);
        } catch (IOException e) {
            // A failed write is only logged; in-memory state stays as it was.
            plugin.getLogger().warning("games.yml: " + e.getMessage());
        }
    }

    /**
     * Callback used by withPlayer once the named player has been resolved.
     */
    private interface PlayerAction { void run(Player p); }
}
