// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package standin.fabric;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;

/**
 * The host: the game's key bindings, the client with its player, and the console actions. One game per JVM,
 * as in the real client (the key bindings and the tick event are global).
 */
public final class Client {
    private static final List<class_304> KEYS = new ArrayList<>();
    private static final int UNKNOWN = -1; // GLFW_KEY_UNKNOWN

    public final class_634 network = new class_634();
    public final class_746 player = new class_746(network);
    public final class_310 mc = new class_310();
    public final List<String> mods = new ArrayList<>();
    private final Map<String, String> lang = new HashMap<>();

    private Client() {
        mc.field_1724 = player;
    }

    /** Called by KeyBindingHelper.registerKeyBinding. */
    public static class_304 register(class_304 key) {
        for (class_304 k : KEYS)
            if (k.translationKey.equals(key.translationKey))
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + key.translationKey);
        KEYS.add(key);
        return key;
    }

    /** Reads every fabric.mod.json the loader sees, its en_us language file, then runs each client entrypoint. */
    public static Client load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Client client = new Client();
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = json(url).getAsJsonObject();
            if (mod.has("environment") && mod.get("environment").getAsString().equals("server")) continue;
            String id = mod.get("id").getAsString();
            client.mods.add(id + " " + mod.get("version").getAsString());
            URL lang = loader.getResource("assets/" + id + "/lang/en_us.json");
            if (lang != null)
                json(lang).getAsJsonObject().entrySet().forEach(e -> client.lang.put(e.getKey(), e.getValue().getAsString()));
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points != null && points.has("client"))
                for (JsonElement e : points.getAsJsonArray("client"))
                    entrypoints.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        for (String name : entrypoints)
            ((ClientModInitializer) loader.loadClass(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        return client;
    }

    private static JsonElement json(URL url) throws IOException {
        try (Reader r = new InputStreamReader(url.openStream(), UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    public List<class_304> bindings() {
        return Collections.unmodifiableList(KEYS);
    }

    public List<String> sent() {
        return network.sent;
    }

    /** The language file's text for a translation key, else the key itself. */
    public String name(String translationKey) {
        return lang.getOrDefault(translationKey, translationKey);
    }

    public String describe(class_304 key) {
        return name(key.translationKey) + ": " + keyName(key.code) + " (" + name(key.category) + ")";
    }

    /** GLFW key codes: A-Z and 0-9 are their ASCII codes; "unbound" is GLFW_KEY_UNKNOWN; null for any other name. */
    static Integer code(String name) {
        if (name.equalsIgnoreCase("unbound")) return UNKNOWN;
        char c = name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : 0;
        return c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' ? Integer.valueOf(c) : null;
    }

    static String keyName(int code) {
        return code == UNKNOWN ? "unbound" : code >= '0' && code <= '9' || code >= 'A' && code <= 'Z' ? String.valueOf((char) code) : "key " + code;
    }

    /** Runs one client tick: END_CLIENT_TICK's listeners. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** Presses every binding bound to that key, then runs one tick. */
    public void press(int code) {
        for (class_304 k : KEYS) if (k.code == code && code != UNKNOWN) k.timesPressed++;
        tick();
    }

    /** Rebinds the binding with that translation key; false when there is none. */
    public boolean bind(String translationKey, int code) {
        for (class_304 k : KEYS) if (k.translationKey.equals(translationKey)) { k.code = code; return true; }
        return false;
    }

    public void leave() {
        mc.field_1724 = null;
    }

    public void join() {
        mc.field_1724 = player;
    }

    /** One console line: a key name, bind <translation key> <key name>, leave, join; false for stop. */
    public boolean handle(String line) {
        String[] w = line.trim().split("\\s+");
        Integer code = code(w[w.length - 1]);
        boolean ok = true;
        if (w[0].equals("stop")) return false;
        else if (w[0].equals("leave")) leave();
        else if (w[0].equals("join")) join();
        else if (w[0].equals("bind")) ok = w.length == 3 && code != null && bind(w[1], code);
        else if (w.length == 1 && code != null && code != UNKNOWN) press(code);
        else ok = w[0].isEmpty();
        if (!ok) System.out.println("Lines: a key (A-Z, 0-9), bind <translation key> <key|unbound>, leave, join, stop");
        return true;
    }
}
