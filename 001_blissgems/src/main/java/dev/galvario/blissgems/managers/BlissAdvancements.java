package dev.galvario.blissgems.managers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Achievement;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;

/**
 * Surfaces the achievements as a "Bliss Gems" advancement tab — the vanilla
 * trophy wall. Completing an achievement grants its shipped advancement, so it
 * registers the native locked/unlocked state, the framed icon and the toast.
 *
 * <p>Advancements load at runtime through the unsafe API. On any failure the
 * whole thing switches off and the plugin keeps working with chat-only
 * achievements.
 */
public final class BlissAdvancements {

    private static final String ROOT = "root";

    /** Frame + icon per achievement; anything missing is a plain task on nautilus. */
    private static final Map<Achievement, String[]> LOOK = Map.ofEntries(
            Map.entry(Achievement.SHATTERED, new String[]{"minecraft:redstone", "task"}),
            Map.entry(Achievement.ZIP_AWAY, new String[]{"minecraft:copper_block", "challenge"}),
            Map.entry(Achievement.PIERCING_PRECISION, new String[]{"minecraft:amethyst_shard", "goal"}),
            Map.entry(Achievement.SAVED_BY_THE_DICE, new String[]{"minecraft:ender_eye", "task"}),
            Map.entry(Achievement.OVERFLOWING, new String[]{"minecraft:experience_bottle", "goal"}),
            Map.entry(Achievement.ALMOST_FELL_FROM_GRACE, new String[]{"minecraft:feather", "challenge"}),
            Map.entry(Achievement.GOOD_AS_NEW, new String[]{"minecraft:beacon", "goal"}),
            Map.entry(Achievement.REAWAKENING, new String[]{"minecraft:enchanted_book", "goal"}),
            Map.entry(Achievement.ITS_RABBIT_SEASON, new String[]{"minecraft:rabbit_foot", "challenge"}),
            Map.entry(Achievement.TIME_FOR_A_CHANGE, new String[]{"minecraft:emerald", "task"}),
            Map.entry(Achievement.THE_NEXT_LEVEL, new String[]{"minecraft:nether_star", "task"}),
            Map.entry(Achievement.OVERCHARGED, new String[]{"minecraft:lightning_rod", "goal"}),
            Map.entry(Achievement.BOUNDARY_BREAK, new String[]{"minecraft:enchanting_table", "challenge"})
    );

    private final BlissGems plugin;
    private boolean loaded;

    public BlissAdvancements(BlissGems plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return loaded;
    }

    /** Loads the tab unless disabled in the config. */
    public void register() {
        // A missing config key counts as enabled.
        if (!plugin.getConfig().getBoolean("advancements.enabled", true)) return;
        try {
            // The root loads first because every child names it as its parent.
            load(ROOT, root());
            for (Achievement a : Achievement.values()) load(id(a), child(a));
            // This is set only once every entry has loaded, so a failure part-way leaves award and
            // sync doing nothing.
            loaded = true;
        } catch (Throwable t) {
            plugin.getLogger().warning("Advancements: could not register the Bliss Gems"
                    + " tab (" + t.getMessage() + "); achievements stay chat-only.");
        }
    }

    private void load(String id, JsonObject json) {
        NamespacedKey key = new NamespacedKey(plugin, id);
        // Any entry left under this key from an earlier registration is dropped first, so
        // registering again replaces it instead of colliding with it.
        if (Bukkit.getAdvancement(key) != null) {
            Bukkit.getUnsafe().removeAdvancement(key); // reload safety
        }
        try {
            Bukkit.getUnsafe().loadAdvancement(key, json.toString());
        } catch (RuntimeException modernFailed) {
            // Retry with the legacy texture path for the background.
            JsonObject display = json.getAsJsonObject("display");
            // Only the root sets a background, so a child that fails here fails for some other
            // reason and the original error is passed on.
            if (!display.has("background")) throw modernFailed;
            display.addProperty("background", "minecraft:textures/gui/advancements/backgrounds/adventure.png");
            Bukkit.getUnsafe().loadAdvancement(key, json.toString());
        }
    }

    private JsonObject root() {
        JsonObject json = base("minecraft:nautilus_shell", "task",
                "Bliss Gems", "Hold a gem. Everything else follows.", false);
        JsonObject display = json.getAsJsonObject("display");
        // This is the newer resource-location form; load retries with the legacy texture path if
        // the server rejects it.
        display.addProperty("background", "minecraft:gui/advancements/backgrounds/adventure");
        return json;
    }

    private JsonObject child(Achievement a) {
        // Achievements without a LOOK entry use the root's icon and frame.
        String[] look = LOOK.getOrDefault(a, new String[]{"minecraft:nautilus_shell", "task"});
        JsonObject json = base(look[0], look[1], a.getDisplayName(), a.getDescription(), true);
        // This must match the namespace NamespacedKey(plugin, id) derives from the plugin name, or
        // children would point at a root that does not exist.
        json.addProperty("parent", plugin.getName().toLowerCase(Locale.ROOT) + ":" + ROOT);
        return json;
    }

    /** @param announce whether completing it shows a toast + chat line (false for root). */
    private JsonObject base(String icon, String frame, String title, String description, boolean announce) {
        JsonObject display = new JsonObject();
        JsonObject iconJson = new JsonObject();
        iconJson.addProperty("id", icon);
        display.add("icon", iconJson);

        JsonObject titleJson = new JsonObject();
        titleJson.addProperty("text", title);
        titleJson.addProperty("color", "gold");
        display.add("title", titleJson);

        JsonObject descJson = new JsonObject();
        descJson.addProperty("text", description);
        display.add("description", descJson);

        display.addProperty("frame", frame);
        display.addProperty("show_toast", announce);
        display.addProperty("announce_to_chat", announce);
        display.addProperty("hidden", false);

        // Never completable by vanilla: only BlissGems grants these criteria.
        JsonObject criteria = new JsonObject();
        JsonObject impossible = new JsonObject();
        impossible.addProperty("trigger", "minecraft:impossible");
        criteria.add("unlock", impossible);

        // One requirement group holding the single criterion, so awarding "unlock" alone completes
        // the entry.
        JsonArray req = new JsonArray();
        JsonArray inner = new JsonArray();
        inner.add("unlock");
        req.add(inner);

        JsonObject json = new JsonObject();
        json.add("display", display);
        json.add("criteria", criteria);
        json.add("requirements", req);
        return json;
    }

    private static String id(Achievement a) {
        // For example, SAVED_BY_THE_DICE becomes "saved_by_the_dice"; keys must be lowercase, in
        // any server locale.
        return a.name().toLowerCase(Locale.ROOT);
    }

    /** Grants the tab entry for an achievement (triggers toast + chat broadcast). */
    public void award(Player player, Achievement achievement) {
        if (!loaded) return;
        // The root is granted first so the child shows under an unlocked tab.
        grant(player, ROOT);
        grant(player, id(achievement));
    }

    /**
     * Grants the root plus every already-unlocked achievement onto a fresh
     * registration, with the world's advancement announcements switched off
     * meanwhile so the chat isn't flooded with replayed unlocks.
     */
    public void sync(Player player) {
        if (!loaded) return;
        grant(player, ROOT);
        World world = player.getWorld();
        // This may be null. It is switched off and restored only when currently true, so a world
        // with announcements off stays off.
        Boolean announce = world.getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS);
        try {
            if (Boolean.TRUE.equals(announce)) world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
            for (Achievement a : plugin.getAchievementManager().getUnlocked(player)) {
                grant(player, id(a));
            }
        } finally {
            if (Boolean.TRUE.equals(announce)) world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, true);
        }
    }

    private void grant(Player player, String id) {
        Advancement adv = Bukkit.getAdvancement(new NamespacedKey(plugin, id));
        // Unknown keys are skipped rather than failing the grant.
        if (adv == null) return;
        AdvancementProgress progress = player.getAdvancementProgress(adv);
        // Already-complete entries are left alone, so repeated sync or award calls change nothing.
        if (!progress.isDone()) progress.awardCriteria("unlock");
    }
}
