package dev.galvario.blissgems;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandIn;

/** Starts the server stand-in in a fresh folder and enables BlissGems from its plugin.yml, as the launcher does. */
abstract class ServerTest {
    @TempDir
    File root;
    StandIn server;
    BlissGems plugin;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(root, new PrintStream(console, true, StandardCharsets.UTF_8));
        plugin = (BlissGems) server.load(getClass().getClassLoader());
        server.enable();
    }

    @AfterEach
    void stop() {
        if (plugin.isEnabled()) server.stop();
    }

    /** Stops and starts the server on the same folder, as a new run would. */
    void restart() throws Exception {
        stop();
        start();
    }

    Player join(String name) { return server.join(name); }

    Player op(String name) {
        server.console("op " + name);
        return join(name);
    }

    void console(String line) { server.console(line); }
    void as(Player p, String command) { server.dispatch(p, command); }
    void ticks(int n) { server.tick(n); }
    void call(Event event) { Bukkit.getPluginManager().callEvent(event); }
    void config(String path, Object value) { plugin.getConfig().set(path, value); }
    World world() { return Bukkit.getWorlds().get(0); }
    File data(String name) { return new File(plugin.getDataFolder(), name); }
    String consoleOutput() { return console.toString(StandardCharsets.UTF_8); }

    /** Whether the player was shown a line containing the text. */
    boolean heard(Player p, String text) { return p.received().stream().anyMatch(l -> l.contains(text)); }
}
