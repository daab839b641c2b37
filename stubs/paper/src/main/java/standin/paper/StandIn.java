// Stand-in for the Paper server (not the real Paper): the host side. See README.
package standin.paper;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server: three worlds, the players, the plug-ins read from their plugin.yml, and the tick that drives the
 * scheduler. One runs at a time. The launcher and tests drive it through {@link #console(String)} and the rest.
 */
public final class StandIn implements Server {

    /** What a plug-in's main class is given as it is made. */
    public record Loading(String name, File dataFolder, ClassLoader loader) { }

    private static StandIn current;
    private static Loading loading;

    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final UnsafeValues unsafe = new UnsafeValues();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<NamespacedKey, Advancement> advancements = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Boolean> permissionDefaults = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<World> worlds;
    private final ConsoleCommandSender console = new Console();
    private long tick;

    public StandIn(File root, PrintStream out) {
        current = this;
        this.root = root;
        this.out = out;
        this.worlds = List.of(new World("world", World.Environment.NORMAL),
                new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END));
    }

    public static StandIn get() { return current; }
    public static Loading loading() { return loading; }

    /** Reads plugin.yml from the class loader, makes the main class, and registers its commands and permissions. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        InputStream in = loader.getResourceAsStream("plugin.yml");
        if (in == null) throw new IllegalArgumentException("No plugin.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        String name = yml.getString("name");
        loading = new Loading(name, new File(root, "plugins/" + name), loader);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(yml.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        if (cmds != null) for (String label : cmds.getKeys(false)) {
            PluginCommand cmd = new PluginCommand(label, cmds.getString(label + ".usage"), cmds.getStringList(label + ".aliases"), plugin);
            // Only the bare label and its aliases are registered; Bukkit also registers each under
            // the plug-in's name as a prefix, as in name:label.
            commands.put(label.toLowerCase(Locale.ROOT), cmd);
            for (String alias : cmd.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), cmd);
        }
        ConfigurationSection perms = yml.getConfigurationSection("permissions");
        if (perms != null) for (String perm : perms.getKeys(false)) {
            String def = perms.getString(perm + ".default", "op").toLowerCase(Locale.ROOT);
            // Only true, not op and notop grant it here; Bukkit also reads spellings such as !op
            // as not-op.
            permissionDefaults.put(perm, def.equals("true") || def.equals("not op") || def.equals("notop"));
        }
        // Plug-ins enable in the order they were loaded; depend and softdepend in plugin.yml are
        // not read here.
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void enable() {
        for (JavaPlugin p : plugins) {
            print("[" + p.getName() + "] Enabling " + p.getName());
            p.setEnabled(true);
        }
    }

    public void stop() {
        print("Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            print("[" + plugins.get(i).getName() + "] Disabling " + plugins.get(i).getName());
            plugins.get(i).setEnabled(false);
            scheduler.cancelTasks(plugins.get(i));
        }
    }

    /** One server tick: dead players respawn, then the scheduler runs what is due. */
    public void tick() {
        tick++;
        // Dead players respawn on the next tick here, always at the first world's spawn; on a real
        // server the client must ask to respawn.
        for (Player p : getOnlinePlayers()) {
            if (!p.isDead()) continue;
            p.respawn();
            PlayerRespawnEvent event = new PlayerRespawnEvent(p, worlds.get(0).getSpawnLocation());
            pluginManager.callEvent(event);
            p.teleport(event.getRespawnLocation());
        }
        scheduler.tick(tick);
        entities.removeIf(e -> !e.isValid());
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

    /** One console line: join, op, as, chat, quit, stop, or else a command run by the console. False after stop. */
    public boolean console(String line) {
        String[] w = line.trim().split("\\s+", 3);
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w[1]);
                case "quit" -> quit(w[1]);
                case "op" -> player(w[1]).setOp(true);
                case "as" -> dispatch(online(w[1]), w[2]);
                case "chat" -> chat(online(w[1]), w[2]);
                case "stop" -> {
                    stop();
                    return false;
                }
                default -> dispatch(console, line);
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            print("join <name> | op <name> | as <name> <command> | chat <name> <text> | quit <name> | stop | <command>"
                    + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")"));
        }
        return true;
    }

    private Player player(String name) { return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> new Player(name)); }

    private Player online(String name) {
        Player p = getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    public Player join(String name) {
        Player p = player(name);
        if (p.isOnline()) return p;
        if (p.getLocation() == null) p.teleport(worlds.get(0).getSpawnLocation());
        p.setOnline(true);
        print(p.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(String name) {
        Player p = online(name);
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        p.setOnline(false);
        print(p.getName() + " left the game");
    }

    /** A chat line: the chat event first, then, unless cancelled, to everyone as "<Name> text". */
    public void chat(Player p, String text) {
        // The event is fired on the calling thread here, though Paper fires this chat event
        // asynchronously.
        AsyncChatEvent event = new AsyncChatEvent(p, Component.text(text));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) broadcastMessage("<" + p.getName() + "> " + PlainTextComponentSerializer.plainText().serialize(event.message()));
    }

    /** Runs a command line (leading slash optional) as the sender; a false result sends the usage. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand cmd = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        boolean ok;
        try {
            ok = cmd.getExecutor().onCommand(sender, cmd, parts[0], args);
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
            return false;
        }
        if (!ok && cmd.getUsage() != null) for (String l : cmd.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(l);
        return ok;
    }

    public void print(String line) { out.println(line); }
    public long currentTick() { return tick; }
    public ConsoleCommandSender console() { return console; }
    public List<Entity> entities() { return entities; }
    public Map<String, PluginCommand> commands() { return commands; }
    public Map<NamespacedKey, Recipe> recipes() { return recipes; }
    public Map<NamespacedKey, Advancement> advancements() { return advancements; }
    public ScoreboardManager scoreboards() { return scoreboards; }
    public UnsafeValues unsafe() { return unsafe; }

    /** Whether a player without op holds a permission, by its plugin.yml default (undeclared: ops only). */
    public boolean grantsByDefault(String permission) { return permissionDefaults.getOrDefault(permission, false); }

    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public List<World> getWorlds() { return worlds; }

    @Override public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    @Override public List<Player> getOnlinePlayers() {
        List<Player> out = new ArrayList<>();
        // A new list on each call, so later joins and quits do not show in it; Bukkit returns a
        // live unmodifiable view.
        for (Player p : players.values()) if (p.isOnline()) out.add(p);
        return out;
    }

    @Override public int broadcastMessage(String message) {
        // Colour codes are stripped before players receive the line here; a real server sends them
        // on.
        String plain = ChatColor.stripColor(message);
        List<Player> online = getOnlinePlayers();
        for (Player p : online) p.received().add(plain);
        print(plain);
        return online.size();
    }

    @Override public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The exact name, else the shortest online name it begins. */
    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer() {
            @Override public String getName() { return null; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return false; }
        };
    }

    private final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print(ChatColor.stripColor(message)); }
        @Override public void sendMessage(Component message) { print(PlainTextComponentSerializer.plainText().serialize(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
    }
}
