/*
 * Runs an animated orb landmark. The constructor loads the orb centre and the room location from
 * orb.yml and starts a per-tick timer. tick spawns the displays when they are missing, bobs and
 * pulses the orb, moves the gem displays around it, and pulls nearby players into the room. A
 * player who is taken in is recorded in visitors with a return point and staff get a clickable
 * note; the "go" and "send" subcommands then visit or release that player. command changes the
 * centre and room, saves them, and despawns the displays so the next tick respawns them at the new
 * place.
 */
package dev.galvario.blissgems.lore;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * A large floating energy orb. Players who first joined within the configured window see the
 * eight tier 2 gems orbiting it. Players who step into it are taken to the Manifestation's room,
 * and staff can go to them wearing the Manifestation wisp morph.
 */
public final class EnergyOrb {

    private final BlissGems plugin;
    private final File file;
    private final YamlConfiguration data;
    /**
     * Maps a player UUID to the place they are sent back to. A player stays here, and is not drawn
     * in again, until staff use "send".
     */
    private final Map<UUID, Location> visitors = new ConcurrentHashMap<>();
    /**
     * Gem displays in spawn order; each gem's index sets its angle around the orb.
     */
    private final List<ItemDisplay> gems = new ArrayList<>();
    private TextDisplay orb;
    private Location centre;
    private Location room;
    /**
     * Counts every timer run, including runs that return early, and drives both the animation
     * phase and the every-N-ticks checks.
     */
    private long ticks;

    private static final String[] GEMS = {
        "astra", "fire", "flux", "life", "puff", "speed", "strength", "wealth"};
    private static final float ORB_SCALE = 6.2f;
    /**
     * RING is the radius of the gem orbit and ENTER is the radius that pulls a player in, both in
     * blocks.
     */
    private static final double RING = 4.4;
    private static final double ENTER = 3.0;

    public EnergyOrb(BlissGems plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "orb.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
        // Either location is null when the file lacks it; a null centre keeps tick idle and a null
        // room stops anyone from being drawn in.
        this.centre = data.getLocation("orb");
        this.room = data.getLocation("room");
        // Starts after 20 ticks, then runs every tick.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 1L);
    }

    public void command(CommandSender sender, String[] args) {
        String sub = args.length > 1 ? args[1].toLowerCase() : "";
        // set, room and go need a player sender and do nothing for the console; remove works from
        // any sender.
        Player p = sender instanceof Player pl ? pl : null;
        switch (sub) {
            case "set" -> {
                if (p == null) return;
                if (args.length > 2 && args[2].equalsIgnoreCase("build")) {
                    buildPad(p.getLocation());
                }
                // The centre is the middle of the block the player stands in, four blocks up:
                // standing in block (10, 64, 20) gives (10.5, 68, 20.5).
                centre = p.getLocation().getBlock().getLocation().add(0.5, 4, 0.5);
                save();
                // Removing the current displays makes the next tick respawn them at the new
                // centre.
                despawn();
                sender.sendMessage("§6Energy orb set here.");
            }
            case "room" -> {
                if (p == null) return;
                room = p.getLocation();
                save();
                sender.sendMessage("§6The Manifestation's room is here.");
            }
            case "remove" -> {
                // With a null centre, tick returns at once, so nothing respawns.
                centre = null;
                save();
                despawn();
                sender.sendMessage("§7Energy orb removed.");
            }
            case "go" -> {
                Player visitor = args.length > 2 ? Bukkit.getPlayerExact(args[2]) : null;
                // getPlayerExact needs the full name, which matches the name the [Go] link puts in
                // its command.
                if (p == null || visitor == null || !visitors.containsKey(visitor.getUniqueId())) {
                    sender.sendMessage("§cNobody by that name is waiting.");
                    return;
                }
                // Places the staff member three blocks ahead of the visitor, level, in the
                // direction the visitor faces, then applies the Manifestation wisp morph.
                p.teleport(visitor.getLocation().add(visitor.getLocation().getDirection().setY(0).normalize().multiply(3)));
                plugin.getWisps().handleMorph(p, new String[]{"wisp", "manifestation"});
            }
            case "send" -> {
                Player visitor = args.length > 2 ? Bukkit.getPlayerExact(args[2]) : null;
                // Removing the entry both yields the return point and lets the player be drawn in
                // again later.
                Location back = visitor == null ? null : visitors.remove(visitor.getUniqueId());
                if (back == null) {
                    sender.sendMessage("§cNot in the room.");
                    return;
                }
                visitor.teleport(back);
                sender.sendMessage("§7" + visitor.getName() + " is sent back.");
            }
            default -> sender.sendMessage("§7/bliss orb <set [build]|room|remove|go <player>|send <player>>");
        }
    }

    /** Shows a message on the action bar of everyone waiting in the room. */
    public void relay(Component message) {
        for (UUID id : visitors.keySet()) {
            Player v = Bukkit.getPlayer(id);
            if (v != null) {
                // Each message is recoloured with the same fixed RGB value before it is shown.
                v.sendActionBar(message.color(TextColor.color(0xB45CFF)));
            }
        }
    }

    private void tick() {
        ticks++;
        // Skipped while no orb is set or its chunk is unloaded. The displays are non-persistent,
        // so they are gone after an unload and the next line respawns them.
        if (centre == null || centre.getWorld() == null || !centre.isChunkLoaded()) return;
        if (orb == null || !orb.isValid()) spawn();
        // t grows by 0.02 per tick, so a gem takes about 314 ticks (2π / 0.02) to circle once.
        double t = ticks * 0.02;
        if (ticks % 2 == 0) {
            // On every other tick the orb bobs up to 0.3 blocks and its scale pulses 6% around
            // ORB_SCALE, from about 5.83 to 6.57. The 2-tick interpolation smooths the gap between
            // updates.
            orb.teleport(centre.clone().add(0, Math.sin(t * 1.5) * 0.3, 0));
            float s = ORB_SCALE * (1f + 0.06f * (float) Math.sin(t * 3));
            orb.setInterpolationDelay(0);
            orb.setInterpolationDuration(2);
            orb.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                    new Vector3f(s, s, s), new AxisAngle4f()));
        }
        // The gems circle the orb.
        for (int i = 0; i < gems.size(); i++) {
            ItemDisplay g = gems.get(i);
            if (!g.isValid()) continue;
            // Eight gems spaced π/4 apart by index fill a full circle, and each bobs 0.25 blocks
            // with its own phase offset i.
            double a = t + i * Math.PI / 4;
            Location at = centre.clone().add(Math.cos(a) * RING,
                    Math.sin(t * 2 + i) * 0.25, Math.sin(a) * RING);
            g.teleport(at);
        }
        if (ticks % 4 == 0) {
            centre.getWorld().spawnParticle(Particle.DUST, centre, 6, 1.3, 1.3, 1.3, 0,
                    new Particle.DustOptions(Color.fromRGB(0xFF, 0xE1, 0x82), 1.4f), true);
        }
        // Re-checking once a second makes the gems disappear for a player whose window has just
        // run out.
        if (ticks % 20 == 0) updateViewers();
        // Step inside and you're taken.
        if (ticks % 5 == 0 && room != null) {
            for (Player p : centre.getWorld().getPlayers()) {
                // Measures from a point one block above the feet and compares squared distances,
                // so a player is taken when that point is within 3 blocks of the centre. The
                // players come from the orb's own world, so distances never span worlds.
                if (p.getLocation().add(0, 1, 0).distanceSquared(centre) < ENTER * ENTER) {
                    enter(p);
                }
            }
        }
    }

    private void spawn() {
        // Clears any old displays first so the gems list doesn't keep stale entries or grow on
        // repeated spawns.
        despawn();
        orb = centre.getWorld().spawn(centre, TextDisplay.class, d -> {
            // The orb is a single glyph drawn in the plugin's resource-pack font and enlarged by
            // the transformation.
            d.text(Component.text("\uE000").font(Key.key("blissgems", "orb")));
            d.setBillboard(Display.Billboard.CENTER);
            d.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            d.setShadowed(false);
            d.setBrightness(new Display.Brightness(15, 15));
            d.setPersistent(false);
            // The 2-tick teleport duration matches the every-other-tick moves in tick, so the
            // motion is interpolated.
            d.setTeleportDuration(2);
            d.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                    new Vector3f(ORB_SCALE, ORB_SCALE, ORB_SCALE), new AxisAngle4f()));
        });
        for (String gem : GEMS) {
            // A gem whose item can't be built is skipped, which leaves fewer entries in the ring.
            ItemStack item = CustomItemManager.getItemById(gem + "_gem_t2", 10);
            if (item == null) continue;
            ItemDisplay d = centre.getWorld().spawn(centre, ItemDisplay.class, x -> {
                x.setItemStack(item);
                x.setPersistent(false);
                // Hidden by default, so only updateViewers decides who sees each gem.
                x.setVisibleByDefault(false);
                x.setBillboard(Display.Billboard.VERTICAL);
                x.setBrightness(new Display.Brightness(15, 15));
                x.setTeleportDuration(2);
                x.setTransformation(new Transformation(new Vector3f(),
                        new AxisAngle4f((float) Math.toRadians(-45), 0, 0, 1),
                        new Vector3f(2f, 2f, 2f), new AxisAngle4f()));
            });
            gems.add(d);
        }
        updateViewers();
    }

    /** Only players who first played within the configured number of minutes see the gems. */
    private void updateViewers() {
        // The config value is in minutes and is converted to milliseconds. The default of 60 gives
        // 3,600,000, which is compared with the time since the player first joined.
        long window = plugin.getConfig().getLong("orb.gems-minutes", 60) * 60_000L;
        for (Player p : Bukkit.getOnlinePlayers()) {
            boolean show = System.currentTimeMillis() - p.getFirstPlayed() < window;
            for (ItemDisplay g : gems) {
                if (show) p.showEntity(plugin, g);
                else p.hideEntity(plugin, g);
            }
        }
    }

    private void enter(Player p) {
        if (visitors.containsKey(p.getUniqueId())) return;
        // The return point is 4 blocks below and 9.5 blocks along +z from the centre: with the
        // centre at (10.5, 68, 20.5) it is (10.5, 64, 30.0).
        visitors.put(p.getUniqueId(), centre.clone().add(0, -4, 9.5));
        // room is never null here, because tick only calls this method after checking it.
        p.teleport(room);
        p.playSound(p.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.6f);
        p.sendMessage(Component.text("You were drawn into the orb. Wait here.", NamedTextColor.GOLD));
        Component note = Component.text(p.getName() + " wants to talk to the Manifestation. ",
                NamedTextColor.LIGHT_PURPLE)
                .append(Component.text("[Go]", NamedTextColor.GOLD)
                        .clickEvent(ClickEvent.runCommand("/bliss orb go " + p.getName())));
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("blissgems.admin")) {
                staff.sendMessage(note);
                staff.playSound(staff.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1.5f);
            }
        }
    }

    /** A rounded dark-stone pad, 17 wide, clearing six blocks of air above it. */
    private void buildPad(Location at) {
        // The pad replaces the layer under the block the player stands in.
        Location base = at.getBlock().getLocation().subtract(0, 1, 0);
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // Octagonal distance from the centre picks the ring's block.
                double r = Math.max(Math.max(Math.abs(x), Math.abs(z)),
                        (Math.abs(x) + Math.abs(z)) / 1.4);
                Material m = r < 3.5 ? Material.POLISHED_BLACKSTONE
                        : r < 5.0 ? Material.CHISELED_POLISHED_BLACKSTONE
                        : r < 6.5 ? Material.POLISHED_BLACKSTONE_BRICKS
                        : r < 8.0 ? Material.DEEPSLATE_TILES : null;
                if (m == null) continue;
                base.clone().add(x, 0, z).getBlock().setType(m);
                for (int y = 1; y <= 6; y++) {
                    base.clone().add(x, y, z).getBlock().setType(Material.AIR);
                }
            }
        }
    }

    private void despawn() {
        // Clearing the references makes tick treat the orb as missing and respawn it while a
        // centre is set.
        if (orb != null) orb.remove();
        orb = null;
        for (ItemDisplay g : gems) g.remove();
        gems.clear();
    }

    private void save() {
        // Setting a null value removes the key, so a removed orb stays removed after a restart.
        data.set("orb", centre);
        data.set("room", room);
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save orb.yml: " + e.getMessage());
        }
    }

    public void shutdown() {
        // Removes the displays on shutdown; nothing is saved here.
        despawn();
    }
}
