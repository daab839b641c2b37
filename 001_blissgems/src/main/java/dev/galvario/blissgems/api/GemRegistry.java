package dev.galvario.blissgems.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every gem that exists on this server, by id, in registration order. The built-in gems and gold
 * are registered at enable; add-ons register theirs through {@link #register}.
 */
public class GemRegistry {

    private final Map<String, GemDefinition> gems = new LinkedHashMap<>();

    /** Adds a gem, replacing any earlier one with the same id. */
    public void register(GemDefinition gem) {
        gems.put(gem.getId(), gem);
    }

    /** The gem with this id, or null. */
    public GemDefinition getGem(String id) {
        return gems.get(id);
    }

    /** Every registered id, in registration order. */
    public List<String> getIds() {
        return new ArrayList<>(gems.keySet());
    }
}
