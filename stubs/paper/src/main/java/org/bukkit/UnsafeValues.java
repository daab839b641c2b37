// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.advancement.Advancement;

import standin.paper.StandIn;

public class UnsafeValues {

    /** Parses advancement JSON (criteria, requirements, parent, display) and adds it to the server. */
    public Advancement loadAdvancement(NamespacedKey key, String advancement) {
        Map<NamespacedKey, Advancement> all = StandIn.get().advancements();
        if (all.containsKey(key)) throw new IllegalArgumentException("Advancement " + key + " already exists.");
        // Malformed JSON throws here, whereas the Paper server returns null when an advancement
        // fails to load.
        JsonObject json = JsonParser.parseString(advancement).getAsJsonObject();
        if (json.has("parent")) {
            String[] parent = json.get("parent").getAsString().split(":", 2);
            if (!all.containsKey(new NamespacedKey(parent[0], parent[1])))
                throw new IllegalArgumentException("Unknown parent " + json.get("parent").getAsString());
        }
        if (!json.has("criteria") || json.getAsJsonObject("criteria").size() == 0)
            throw new IllegalArgumentException("Advancement " + key + " has no criteria");
        List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> any = new ArrayList<>();
                for (JsonElement c : (JsonArray) group) any.add(c.getAsString());
                requirements.add(any);
            }
        } else {
            for (String c : criteria) requirements.add(List.of(c));
        }
        JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
        String title = display == null ? key.getKey() : display.getAsJsonObject("title").get("text").getAsString();
        String frame = display != null && display.has("frame") ? display.get("frame").getAsString() : "task";
        boolean announce = display != null && (!display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean());
        Advancement adv = new Advancement(key, criteria, requirements, title, frame, announce);
        all.put(key, adv);
        return adv;
    }

    public boolean removeAdvancement(NamespacedKey key) {
        return StandIn.get().advancements().remove(key) != null;
    }
}
