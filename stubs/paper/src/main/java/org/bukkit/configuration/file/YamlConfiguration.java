// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML through SnakeYAML; a Location is kept as a map tagged "==: org.bukkit.Location". */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE = "==";

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | RuntimeException e) {
            // Load errors go to standard error, whereas Bukkit logs them through the server
            // logger.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringBuilder text = new StringBuilder();
        try {
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) text.append(buf, 0, n);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    @Override public String saveToString() {
        Map<String, Object> out = plain(this);
        return out.isEmpty() ? "" : yaml().dump(out);
    }

    @Override public void loadFromString(String contents) {
        map.clear();
        Object root = yaml().load(contents);
        // A non-empty document whose top level is not a map leaves the configuration empty without
        // error, where Bukkit throws InvalidConfigurationException.
        if (root instanceof Map<?, ?> m) read(this, m);
    }

    private static Map<String, Object> plain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) out.put(key, plain(section.get(key)));
        return out;
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection s) return plain(s);
        // Location is the only type written as a tagged map; Bukkit does this for every
        // ConfigurationSerializable.
        if (value instanceof Location l) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(TYPE, "org.bukkit.Location");
            m.put("world", l.getWorld() == null ? null : l.getWorld().getName());
            m.put("x", l.getX());
            m.put("y", l.getY());
            m.put("z", l.getZ());
            m.put("pitch", (double) l.getPitch());
            m.put("yaw", (double) l.getYaw());
            return m;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(plain(o));
            return out;
        }
        return value;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m && "org.bukkit.Location".equals(m.get(TYPE))) {
                section.set(key, new Location(Bukkit.getWorld(String.valueOf(m.get("world"))), num(m, "x"), num(m, "y"),
                        num(m, "z"), (float) num(m, "yaw"), (float) num(m, "pitch")));
            } else if (e.getValue() instanceof Map<?, ?> m) {
                read(section.createSection(key), m);
            } else {
                section.set(key, e.getValue());
            }
        }
    }

    private static double num(Map<?, ?> m, String key) { return ((Number) m.get(key)).doubleValue(); }
}
