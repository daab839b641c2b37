// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

/** Values by dotted path; a nested section is a ConfigurationSection. */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String path) { return get(path, null); }

    /**
     * An empty path matches no key, so this gives def; Bukkit's MemorySection returns the section
     * itself for an empty path.
     */
    public Object get(String path, Object def) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection next)) return def;
            section = next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = new ConfigurationSection();
                section.map.put(parts[i], next);
            }
            section = (ConfigurationSection) next;
        }
        if (value == null) section.map.remove(parts[parts.length - 1]);
        else section.map.put(parts[parts.length - 1], value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /**
     * Every non-null element is added by its toString, so maps in the list become text; Bukkit
     * keeps only strings and primitive wrappers.
     */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (getList(path) != null) for (Object o : getList(path)) if (o != null) out.add(o.toString());
        return out;
    }

    /**
     * Strings are trimmed before parsing and a Character is parsed as text; Bukkit parses strings
     * untrimmed and adds a Character as its char code.
     */
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (getList(path) == null) return out;
        for (Object o : getList(path)) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o != null) {
                try {
                    out.add(Integer.valueOf(o.toString().trim()));
                } catch (NumberFormatException ignored) { }
            }
        }
        return out;
    }
}
