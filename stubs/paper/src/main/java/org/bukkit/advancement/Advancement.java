// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.List;

import org.bukkit.NamespacedKey;

/** A loaded advancement: its criteria, the requirement groups (one criterion of each group completes it) and display. */
public class Advancement {
    private final NamespacedKey key;
    private final List<String> criteria;
    private final List<List<String>> requirements;
    private final String title;
    private final String frame;
    private final boolean announce;

    public Advancement(NamespacedKey key, List<String> criteria, List<List<String>> requirements, String title,
                       String frame, boolean announce) {
        this.key = key;
        this.criteria = List.copyOf(criteria);
        this.requirements = List.copyOf(requirements);
        this.title = title;
        this.frame = frame;
        this.announce = announce;
    }

    public NamespacedKey getKey() { return key; }
    public Collection<String> getCriteria() { return criteria; }

    /** Host side. */
    public List<List<String>> requirements() { return requirements; }
    public String title() { return title; }
    public String frame() { return frame; }
    public boolean announces() { return announce; }
}
