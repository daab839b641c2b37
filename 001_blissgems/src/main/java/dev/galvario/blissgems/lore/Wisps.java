package dev.galvario.blissgems.lore;

import dev.galvario.blissgems.BlissGems;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The three wisps. A morphed player is hidden from everyone else and drawn as a
 * particle figure above their head, and whatever they say is spoken as the wisp.
 */
public final class Wisps implements Listener {

    public enum Wisp {
        PROPHET      ("The Prophet",      TextColor.color(0xFFD24A)),
        MANIFESTATION("Manifestation",    TextColor.color(0xB45CFF)),
        BALANCE      ("Balance",          TextColor.color(0xE8E8E8));

        final String title;
        final TextColor color;

        Wisp(String title, TextColor color) {
            this.title = title;
            this.color = color;
        }

        static Wisp parse(String s) {
            // Locale.ROOT keeps parsing independent of the server's default locale. Unknown names
            // give null instead of throwing.
            try { return valueOf(s.toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException e) { return null; }
        }
    }

    private static final double SPIN = 0.04; // slow turn of the figures
    private static final double HOVER = 0.08; // animation time per server tick
    /** Height above the feet at which a wisp's figure is centred. */
    private static final double EYE = 3.0;
    /** Ticks standing still before Balance's idle swirl shows (2s). */
    private static final int SETTLE = 40;

    /** How long the Prophet takes to form. */
    private static final int PROPHET_FORMING = 140; // 7s
    /** Balance's entry: a spark descends, then the flower untwists into shape. */
    private static final int BALANCE_ENTRY = 60; // 3s

    private final BlissGems plugin;

    /** A player currently standing as a wisp. */
    private static final class Form {
        final Wisp wisp; int age; // ticks standing, drives the Prophet's forming & Balance's entry
        int still; // ticks without moving
        Location last;
        Form(Wisp wisp) { this.wisp = wisp; }
    }

    /**
     * A concurrent map, because onChat reads it on the async chat thread. It also lets shutdown
     * remove entries while iterating. labels and hearing are only touched on the main thread.
     */
    private final Map<UUID, Form> morphed = new ConcurrentHashMap<>();
    /** The title label floating above each wisp. */
    private final Map<UUID, TextDisplay> labels = new HashMap<>();
    /** The latest speech each player is hearing; a newer one silences the older. */
    private final Map<UUID, Integer> hearing = new HashMap<>();
    private int speeches;
    private int runs;                                       // tick counter, for spawning rates

    /** Radius of the wisp's figures, in blocks. */
    private static final double SIZE = 2.2;

    public Wisps(BlissGems plugin) {
        this.plugin = plugin;
        // Redraw every wisp every two ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 10L, 2L);
    }

    /** {@code /bliss wisp <prophet|manifestation|balance|off>} */
    public void handleMorph(Player player, String[] args) {
        if (args.length < 2) { player.sendMessage("§7/bliss wisp <prophet|manifestation|balance|off>"); return; }
        if (args[1].equalsIgnoreCase("off")) {
            unmorph(player);
            player.sendMessage("§7You are yourself again.");
            return;
        }
        Wisp wisp = Wisp.parse(args[1]);
        if (wisp == null) { player.sendMessage("§cUnknown wisp. prophet, manifestation or balance."); return; }

        // Clear any previous form first, so re-morphing does not leak the old label. unmorph shows
        // the body, and the loop below hides it again.
        unmorph(player);
        morphed.put(player.getUniqueId(), new Form(wisp));
        // Hide the player's own body from everyone else.
        for (Player watcher : Bukkit.getOnlinePlayers()) {
            if (!watcher.equals(player)) watcher.hidePlayer(plugin, player);
        }
        // A name tag above their head.
        TextDisplay label = player.getWorld().spawn(player.getLocation().add(0, SIZE, 0), TextDisplay.class, d -> {
            d.text(Component.text(wisp.title, wisp.color).decorate(TextDecoration.BOLD));
            d.setBillboard(Display.Billboard.CENTER);
            // Not saved with the chunk, so a label cannot outlive the server session.
            d.setPersistent(false);
            d.setSeeThrough(true);
            // Two ticks matches the render interval, so the label glides between teleports instead
            // of snapping.
            d.setTeleportDuration(2);
        });
        labels.put(player.getUniqueId(), label);

        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.2f, 1.8f);
        player.sendMessage(Component.text("You are now " + wisp.title + ". Everything you say is spoken as the wisp.", wisp.color));
    }

    /** {@code /bliss wispsay prophet|manifestation|balance <message>} */
    public void handleSay(CommandSender sender, String[] args) {
        // Needs the subcommand, a wisp and at least one word of message.
        Wisp wisp = args.length >= 3 ? Wisp.parse(args[1]) : null;
        if (wisp == null) {
            sender.sendMessage("§7/bliss wispsay <prophet|manifestation|balance> <message>");
            return;
        }
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // Heard around the player who sent it, or around a player morphed as that wisp.
        Location from = sender instanceof Player p ? p.getLocation() : null;
        for (Map.Entry<UUID, Form> e : morphed.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            // A morphed player speaking as this wisp overrides the sender's own position. If
            // several players are the same wisp, the last one in iteration order wins.
            if (p != null && e.getValue().wisp == wisp) from = p.getLocation();
        }
        speak(wisp, from, message);
    }

    /**
     * A wisp's voice: action-bar, in its colour, typed out a character a tick. Heard by
     * every player within the configured radius of where the words come from, or by
     * everyone when there is no radius or no origin.
     */
    private void speak(Wisp wisp, Location from, String text) {
        double radius = plugin.getConfig().getDouble("wisps.speech-radius", 32.0);
        // Each speech gets a new id. Recording it per listener in hearing is what lets a newer
        // line cut off an older one still typing.
        int id = ++speeches;
        List<Player> listeners = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (radius <= 0 || from == null
                    || (p.getWorld() == from.getWorld()
                        && p.getLocation().distanceSquared(from) <= radius * radius)) {
                listeners.add(p);
                hearing.put(p.getUniqueId(), id);
            }
        }
        int[] tick = {0};
        Bukkit.getScheduler().runTaskTimer(plugin, task -> {
            // Typing shows one more character each tick. For a 10-character line, ticks 1 to 10
            // type it out, ticks 30 and 50 re-send it, and the task cancels at 51. An empty line
            // only sends empty bars at ticks 20 and 40.
            int shown = Math.min(text.length(), ++tick[0]);
            // Never strand half of an astral plane — a mis-cut surrogate pair renders as a
            // box for the rest of the line.
            if (shown < text.length() && Character.isHighSurrogate(text.charAt(shown - 1))) shown++;
            boolean typing = tick[0] <= text.length();
            // Stop once the finished line has lingered for two seconds.
            if (!typing && tick[0] > text.length() + 40) { task.cancel(); return; }
            // The tail lingers, but there is no need to re-deliver it twenty times a second.
            if (!typing && (tick[0] - text.length()) % 20 != 0) return;

            Component bar = Component.text(text.substring(0, shown), wisp.color);
            for (Player p : listeners) {
                // A listener only gets this bar while this speech's id is still the latest they
                // heard. The entry is null after they quit, and equals on the boxed id handles
                // that without unboxing.
                if (p.isOnline() && Integer.valueOf(id).equals(hearing.get(p.getUniqueId())))
                    p.sendActionBar(bar);
            }
        }, 0L, 1L);
    }

    /** While morphed, everything a player says is spoken as their wisp instead. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Form form = morphed.get(event.getPlayer().getUniqueId());
        if (form == null) return;
        // Cancelled so the normal chat line never goes out. At HIGHEST this runs after other
        // listeners, and already-cancelled messages are left alone.
        event.setCancelled(true);
        // Chat arrives off the main thread; hop to it before touching the world.
        Player player = event.getPlayer();
        // Read the message and serialize it on the chat thread, before the hop, so the scheduled
        // task only needs captured values.
        Component message = event.message();
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getEnergyOrb().relay(message);
            speak(form.wisp, player.getLocation(), text);
        });
    }

    // ---- The render loop -------------------------------------------------------------------

    private void tick() {
        runs++;
        // Animation time follows the server clock rather than age, so every wisp shares one phase
        // and re-morphing does not restart the spin.
        double t = Bukkit.getCurrentTick() * HOVER;

        for (Map.Entry<UUID, Form> e : morphed.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p == null) continue;
            Form form = e.getValue();
            // The render loop runs every two ticks, so age and still advance by 2 and only ever
            // hold even values. Exact-age checks such as 20, 56 and 138 must stay even or they
            // never fire.
            form.age += 2;
            // Track how long the player has stood still.
            Location now = p.getLocation();
            boolean moved = form.last == null || form.last.getWorld() != now.getWorld()
                    || form.last.distanceSquared(now) > 0.0004;
            form.still = moved ? 0 : form.still + 2;
            form.last = now;
            Location at = now.clone().add(0, EYE, 0);

            // A wisp floats: the name tag and the body ride above the player's head.
            TextDisplay label = labels.get(e.getKey());
            // The label may have been removed by the server, for example on chunk unload, since it
            // is not persistent.
            if (label != null && label.isValid())
                label.teleport(at.clone().add(0, 2.7, 0));

            // Everything about a wisp is computed about the eye, in the plane of the face,
            // and then placed in the world — see {@link #upright}.
            double face = Math.toRadians(-now.getYaw());
            switch (form.wisp) {
                case PROPHET -> { if (form.age < PROPHET_FORMING) prophetForming(at, form.age); else prophet(at, t); }
                case MANIFESTATION -> { manifestation(at, t, face); soulSwirl(at, t, face); }
                case BALANCE -> {
                    if (form.age < BALANCE_ENTRY) balanceEntry(at, form.age, t, face);
                    else { balance(at, t, face); if (form.still >= SETTLE) soulSwirl(at, t, face); }
                }
            }
        }
    }

    /** The Prophet forming — {@link #PROPHET_FORMING}'s body. */
    private void prophetForming(Location at, int age) {
        World world = at.getWorld();
        Color white = Color.fromRGB(0xF5, 0xF5, 0xF5);
        Color black = Color.fromRGB(0x0C, 0x1A, 0x22);
        dust(at, white, 1.0f + age / 50f);

        // a shell that swells out, holds, and collapses back onto the core
        double wave;
        // The shell radius is 0.3 until age 20. It rises along a quarter sine to about 6 blocks at
        // age 90, falls linearly back to 0.3 by age 126, then holds.
        if (age < 20) wave = 0.3; // gathering
        else if (age < 90) wave = 0.3 + 5.7 * Math.sin((age - 20) / 70.0 * Math.PI / 2); // rising
        else if (age < 126) wave = 0.3 + 5.7 * (1 - (age - 90) / 36.0); // collapsing
        else wave = 0.3; // settled
        if (age >= 20 && age < 126) {
            for (int side = 0; side < 2; side++) {
                for (int g = 0; g < 8; g++) {
                    // two trails wind across the shell, one of sparks, one of souls and dark dust
                    double u = age * 0.04 - g * 0.03;
                    double az = u * 4.5 + side * Math.PI;
                    double lift = Math.sin(u * 1.7 + side * 1.3) * 1.2;
                    Location p = at.clone().add(Math.cos(lift) * Math.cos(az) * wave, Math.sin(lift) * wave, Math.cos(lift) * Math.sin(az) * wave);
                    if (side == 0) spark(p);
                    else if (g % 2 == 0) world.spawnParticle(Particle.SCULK_SOUL, p, 0, 0, 0, 0, 0, null, true);
                    else dust(p, black, 1.6f);
                }
            }
        }

        if (age == 20) world.playSound(at, Sound.BLOCK_BEACON_AMBIENT, 3.0f, 0.6f);
        if (age == 138) {
            world.spawnParticle(Particle.END_ROD, at, 120, 0.0, 0.0, 0.0, 0.45, null, true);
            world.spawnParticle(Particle.SCULK_SOUL, at, 40, 0.3, 0.3, 0.3, 0.2, null, true);
            world.playSound(at, Sound.BLOCK_BEACON_POWER_SELECT, 3.0f, 0.7f);
            world.playSound(at, Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 3.0f, 0.5f);
        }
    }

    /** Balance arriving — {@link #BALANCE_ENTRY}'s body. */
    private void balanceEntry(Location at, int age, double t, double face) {
        if (age < 20) { // a spark falls in from above
            // The spark's height is f² × 12. Age 2 gives 9.72 blocks, and age 18 gives 0.12, so it
            // slows as it lands.
            double f = 1.0 - age / 20.0;
            spark(at.clone().add(0, f * f * 12.0, 0));
            return;
        }
        // Petals are drawn only every fourth tick of age to limit particle count.
        if (age % 4 != 0) return;

        // the six petals start as a hanging skirt and ease into the flower
        double s = (age - 20) / 40.0;
        // Smoothstep easing. The last drawn age, 56, gives s = 0.9, which eases to 0.972; the full
        // flower takes over at age 60.
        s = s * s * (3 - 2 * s);
        double turn = t * SPIN;
        for (int petal = 0; petal < 6; petal++) {
            for (int k = 1; k <= 8; k++) {
                double along = k / 8.0;
                double low0 = Math.cos(petal * Math.PI / 3) * 0.5 * along;
                double rise0 = -along * SIZE * 1.3;
                double a0 = petal * Math.PI / 3 + along * Math.PI / 6;
                double r0 = SIZE * 0.8 * Math.abs(Math.sin(3 * a0));
                // At s = 0 each point sits half a turn back, and the offset shrinks to nothing as
                // s reaches 1.
                double a1 = a0 + turn + r0 * 0.35 + (1 - s) * Math.PI; // half a turn behind, caught up by the end
                double low = low0 + (Math.cos(a1) * r0 - low0) * s;
                double rise = rise0 + (Math.sin(a1) * r0 - rise0) * s;
                spark(upright(at, face, low, rise));
            }
        }
        if (age % 8 == 0) at.getWorld().spawnParticle(Particle.SCULK_SOUL, at, 0, 0, 0, 0, 0, null, true);
        if (age == 56) at.getWorld().playSound(at, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 2.0f, 0.8f);
    }

    /** Souls drifting outward along the flower's petals. */
    private void soulSwirl(Location at, double t, double face) {
        double turn = t * SPIN;
        for (int petal = 0; petal < 6; petal++) {
            for (int n = 0; n < 2; n++) {
                // along wraps in [0, 1). Each run advances it by 0.024, so a soul crosses its
                // petal in about 42 runs, or 84 ticks. The two souls per petal are half a cycle
                // apart.
                double along = (t * 0.15 + petal * 0.17 + n * 0.5) % 1.0;
                double a = petal * Math.PI / 3 + along * Math.PI / 3;
                double r = SIZE * 0.8 * Math.abs(Math.sin(3 * a));
                double na = a + turn + r * 0.35;
                at.getWorld().spawnParticle(Particle.SCULK_SOUL, upright(at, face, Math.cos(na) * r, Math.sin(na) * r), 0, 0, 0, 0, 0, null, true);
            }
        }
    }

    /**
     * Places a point given in the plane facing the player: {@code dx} along the face's
     * horizontal, {@code dy} straight up.
     */
    private static Location upright(Location centre, double face, double dx, double dy) {
        return centre.clone().add(Math.cos(face) * dx, dy, Math.sin(face) * dx);
    }

    private static void spark(Location at) {
        // A count of zero spawns one particle exactly at the point, with the zero offsets as its
        // motion, so it hangs still. The final true forces it visible at long range.
        at.getWorld().spawnParticle(Particle.END_ROD, at, 0, 0, 0, 0, 0, null, true);
    }

    /**
     * The flower about the Balance's eye: a slowly turning three-fold rose inside a
     * double rim.
     */
    private void flower(Location at, double t, double face) {
        double turn = t * SPIN;
        for (int point = 0; point < 90; point++) {
            double a = 2 * Math.PI * point / 90;
            // r peaks at SIZE × 0.8, 1.76 blocks.
            double r = SIZE * 0.8 * Math.abs(Math.sin(3 * a));
            // The same twist formula appears in balanceEntry and soulSwirl. Changing one makes the
            // souls and the entry drift off the petals.
            double na = a + turn + r * 0.35; // each point twisted by its own radius
            spark(upright(at, face, Math.cos(na) * r, Math.sin(na) * r));
        }
        for (int rim = 0; rim < 56; rim++) {
            double a = 2 * Math.PI * rim / 56 - turn * 0.5;
            spark(upright(at, face, Math.cos(a) * SIZE, Math.sin(a) * SIZE));
            if (rim % 2 == 0) spark(upright(at, face, Math.cos(a) * SIZE * 0.9, Math.sin(a) * SIZE * 0.9));
        }
    }

    /** Coloured motes circling the eye — shared by prophet and manifestation. */
    private static void motes(Location at, double t, double face, double spread) {
        Color[] colours = {
                Color.fromRGB(0x96, 0x3C, 0xDC), Color.fromRGB(0xAA, 0x96, 0xDC), Color.fromRGB(0x5A, 0x82, 0xD2),
                Color.fromRGB(0xC8, 0x32, 0x28), Color.fromRGB(0xC8, 0x28, 0x82)
        };
        for (int m = 0; m < 14; m++) {
            double r = spread + (m % 3) * 0.30;
            // Spacing of 2.4 radians keeps consecutive motes from bunching on one side.
            double a = -t * 0.5 + m * 2.4;
            dust(upright(at, face, Math.cos(a) * r, Math.sin(a) * r), colours[m % colours.length], 1.3f);
        }
    }

    private static void dust(Location at, Color color, float size) {
        at.getWorld().spawnParticle(Particle.DUST, at, 1, 0, 0, 0, 0,
                new Particle.DustOptions(color, size), true);
    }

    private void prophet(Location at, double t) {
        Color white = Color.fromRGB(0xF5, 0xF5, 0xF5);
        Color rose = Color.fromRGB(0xEB, 0x5A, 0x8C);

        // a bright core every run, four tilted spinning rings every other run
        at.getWorld().spawnParticle(Particle.DUST, at, 3, 0.08, 0.08, 0.08, 0, new Particle.DustOptions(white, 2.0f), true);
        // runs counts two-tick runs, so the rings draw every four ticks while the core draws every
        // run.
        if (runs % 2 != 0) return;

        for (int ring = 0; ring < 4; ring++) {
            double tilt = ring * Math.PI / 4 + 0.4;
            double spin = t * 0.3 + ring * 1.3;
            for (int i = 0; i < 40; i++) {
                double a = 2 * Math.PI * i / 40;
                double x = Math.cos(a) * SIZE, y = Math.sin(a) * SIZE * 0.45;
                double y2 = y * Math.cos(tilt), z2 = y * Math.sin(tilt);
                double rx = x * Math.cos(spin) - z2 * Math.sin(spin), rz = x * Math.sin(spin) + z2 * Math.cos(spin);
                dust(at.clone().add(rx, y2, rz), ring == 1 ? rose : white, 1.3f);
            }
        }
        // The prophet passes a turning angle, t × 20 degrees, instead of the player's facing, so
        // its motes' plane rotates on its own.
        motes(at, t, Math.toRadians(t * 20), SIZE * 0.60); // motes circling around eye
    }

    private void balance(Location at, double t, double face) {
        // The flower redraws every fifth run, ten ticks, and each spark lingers between draws.
        if (runs % 5 == 0) flower(at, t, face);
    }

    private void manifestation(Location at, double t, double face) {
        double turn = t * 0.2;
        // eight dark spiral arms wind round the eye, ringed by motes
        if (runs % 2 == 0) {
            Color black = Color.fromRGB(0x0C, 0x1A, 0x22);
            for (int c = 0; c < 8; c++) {
                for (int g = 0; g < 10; g++) {
                    double r = 0.20 + g * 0.15;
                    // The twist grows with radius, 1.4 radians per block, which curls each arm.
                    double az = turn + c * Math.PI / 4 + r * 1.4; // twists wind toward centre
                    dust(upright(at, face, Math.cos(az) * r, Math.sin(az) * r),
                            black, 1.7f - g * 0.07f);
                }
            }
            motes(at, t, face, SIZE * 1.1);
        }
        // a few souls scattered along random arms
        for (int s = 0; s < 3; s++) {
            int c = (int) (Math.random() * 8);
            double r = 0.6 + Math.random() * 1.6;
            double az = turn + c * Math.PI / 4 + r * 1.4;
            at.getWorld().spawnParticle(Particle.SCULK_SOUL, upright(at, face, Math.cos(az) * r, Math.sin(az) * r), 0, 0, 0, 0, 0, null, true);
        }
    }

    // ---- Bookkeeping -----------------------------------------------------------------------

    private void unmorph(Player player) {
        // Nothing happens for a player who is not morphed, including no showPlayer calls.
        if (morphed.remove(player.getUniqueId()) == null) return;
        TextDisplay label = labels.remove(player.getUniqueId());
        if (label != null) label.remove();
        for (Player p : Bukkit.getOnlinePlayers()) if (!p.equals(player)) p.showPlayer(plugin, player);
    }

    /** Hide everyone being a wisp from anyone arriving — without this they'd see the player model. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        for (UUID id : morphed.keySet()) {
            Player wisp = Bukkit.getPlayer(id);
            // A player who joins must be told to hide each current wisp. Hiding done earlier only
            // applied to players online then.
            if (wisp != null && !wisp.equals(event.getPlayer())) event.getPlayer().hidePlayer(plugin, wisp);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        unmorph(event.getPlayer());
        // Dropping the entry also stops any speech still typing to this player.
        hearing.remove(event.getPlayer().getUniqueId());
    }

    /** Turns every online wisp back into a player and removes their labels. */
    public void shutdown() {
        // Offline wisps are skipped here, and their forms stay in the map.
        for (UUID id : morphed.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) unmorph(p);
        }
    }
}
