/*
 * Builds every part of the plug-in when the server enables it, registers the event-listening parts
 * with Bukkit, and routes each /bliss subcommand to the part that handles it. The config is saved
 * and wrapped first, then the gem registry is filled with the built-in gems and gold. Only after
 * that are the managers and features constructed. The parts reach one another through the getters
 * on this object rather than holding each other directly, so a part's getter returns null until
 * onEnable has assigned it. On disable, only the energy orb and the wisps are shut down.
 */
package dev.galvario.blissgems;

import dev.galvario.blissgems.abilities.AwakenedGold;
import dev.galvario.blissgems.api.GemDefinition;
import dev.galvario.blissgems.api.GemRegistry;
import dev.galvario.blissgems.games.EventGames;
import dev.galvario.blissgems.games.GamesShop;
import dev.galvario.blissgems.listeners.GemInteractListener;
import dev.galvario.blissgems.listeners.GemTraderMenu;
import dev.galvario.blissgems.listeners.MegaMaceListener;
import dev.galvario.blissgems.lore.Assassins;
import dev.galvario.blissgems.lore.BindingVows;
import dev.galvario.blissgems.lore.EnergyOrb;
import dev.galvario.blissgems.lore.Wisps;
import dev.galvario.blissgems.managers.AbilityManager;
import dev.galvario.blissgems.managers.AchievementManager;
import dev.galvario.blissgems.managers.BlissAdvancements;
import dev.galvario.blissgems.managers.ConfigManager;
import dev.galvario.blissgems.managers.EnergyManager;
import dev.galvario.blissgems.managers.GemLockManager;
import dev.galvario.blissgems.managers.GemManager;
import dev.galvario.blissgems.managers.GoldGemManager;
import dev.galvario.blissgems.managers.TrustedPlayersManager;
import dev.galvario.blissgems.progression.Progression;
import dev.galvario.blissgems.utils.CustomItemManager;
import dev.galvario.blissgems.utils.GemType;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in: creates every part at enable and dispatches {@code /bliss}. */
public final class BlissGems extends JavaPlugin {

    /**
     * Each part is assigned once in onEnable and is shared with the others through the getters at
     * the end of the class.
     */
    private ConfigManager configManager;
    private GemRegistry gemRegistry;
    private BindingVows bindingVows;
    private GemManager gemManager;
    private EnergyManager energyManager;
    private AbilityManager abilityManager;
    private GemLockManager gemLockManager;
    private TrustedPlayersManager trustedPlayersManager;
    private GoldGemManager goldGemManager;
    private AchievementManager achievementManager;
    private BlissAdvancements blissAdvancements;
    private Progression progression;
    private EventGames eventGames;
    private GamesShop gamesShop;
    private GemTraderMenu gemTraderMenu;
    private Assassins assassins;
    private EnergyOrb energyOrb;
    private Wisps wisps;
    private AwakenedGold awakenedGold;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only when none exists, so an admin's
        // edits are kept.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        // The built-in gems and gold; add-ons register theirs through getGemRegistry().
        gemRegistry = new GemRegistry();
        // Registered with a minimum tier of 1, so none of the built-in gems gets the Snap-lock
        // shield that a minimum tier of 2 or more gives.
        for (GemType t : GemType.values()) gemRegistry.register(new GemDefinition(t.getId(), t.getDisplayName(), t.getColor(), 1));
        // Gold goes in after the built-ins, so it comes last in the registry's order; because
        // register replaces by id, it would override a built-in type that also used the id "gold".
        gemRegistry.register(new GemDefinition("gold", "Gold", "§6", 1));
        CustomItemManager.init(this);

        bindingVows = new BindingVows(this);
        gemManager = new GemManager(this);
        energyManager = new EnergyManager(this);
        abilityManager = new AbilityManager(this);
        gemLockManager = new GemLockManager();
        trustedPlayersManager = new TrustedPlayersManager(this);
        goldGemManager = new GoldGemManager(this);
        achievementManager = new AchievementManager(this);
        blissAdvancements = new BlissAdvancements(this);
        progression = new Progression(this);
        eventGames = new EventGames(this);
        gamesShop = new GamesShop(this, eventGames);
        // The trade listener is held only in this local variable. The menu is given it so that it
        // can trade, and the listener finds the menu through getGemTraderMenu, which is set on the
        // next line before any events are registered.
        GemInteractListener trades = new GemInteractListener(this);
        gemTraderMenu = new GemTraderMenu(this, trades);
        // Kept only in a local variable: it is registered as a listener below and has no getter.
        MegaMaceListener megaMace = new MegaMaceListener(this);
        assassins = new Assassins(this);
        energyOrb = new EnergyOrb(this);
        wisps = new Wisps(this);
        awakenedGold = new AwakenedGold(this);

        // These ten objects are registered as Bukkit listeners. This runs after every part has
        // been constructed, so a handler never meets an unassigned getter.
        for (Listener l : new Listener[]{energyManager, achievementManager, progression, eventGames,
                gamesShop, trades, gemTraderMenu, megaMace, wisps, awakenedGold}) {
            Bukkit.getPluginManager().registerEvents(l, this);
        }
        // Called last, once the achievement manager and every listener exist.
        blissAdvancements.register();
    }

    @Override
    public void onDisable() {
        // Only these two parts are given a chance to clean up when the plug-in is disabled.
        energyOrb.shutdown();
        wisps.shutdown();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand is "", which falls to the usage message. Lowercasing
        // with Locale.ROOT makes "GAMES" match "games" whatever the server's locale.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        boolean admin = sender.hasPermission("blissgems.admin");
        // Null for the console or a command block, which the isPlayer checks below then refuse.
        Player player = sender instanceof Player p ? p : null;
        switch (sub) {
            // allowed() sends the refusal message itself, so each case needs only a single if.
            case "progression" -> { if (allowed(sender, admin)) progression.command(sender, args); }
            // Anyone may buy a revive; everything else about the games is staff only.
            case "games" -> {
                // "/bliss games revive" gives args ["games", "revive"], so anyone passes; "/bliss
                // games start" still needs blissgems.admin.
                boolean revive = args.length >= 2 && args[1].equalsIgnoreCase("revive");
                if (allowed(sender, admin || revive)) eventGames.command(sender, args);
            }
            case "shop" -> { if (isPlayer(sender, player)) gamesShop.open(player); }
            // The player check runs first and short-circuits, so a console sender gets exactly one
            // refusal message.
            case "assassin" -> { if (isPlayer(sender, player) && allowed(sender, admin)) assassins.handle(player, args); }
            case "vow" -> { if (allowed(sender, admin)) bindingVows.command(sender, args); }
            case "orb" -> { if (allowed(sender, admin)) energyOrb.command(sender, args); }
            case "wisp" -> { if (isPlayer(sender, player) && allowed(sender, admin)) wisps.handleMorph(player, args); }
            case "wispsay" -> { if (allowed(sender, admin)) wisps.handleSay(sender, args); }
            case "ability:main", "ability:secondary", "ability:tertiary", "ability:quaternary" -> {
                // "ability:main" minus the 8-character prefix gives the slot "main".
                if (isPlayer(sender, player)) abilityManager.use(player, sub.substring("ability:".length()));
            }
            case "trust" -> { if (isPlayer(sender, player)) trustedPlayersManager.command(player, args); }
            case "gold" -> { if (allowed(sender, admin)) goldGemManager.command(sender, args); }
            default -> sender.sendMessage("§7/bliss <progression|games|shop|assassin|vow|orb|wisp|wispsay"
                    + "|ability:<main|secondary|tertiary|quaternary>|trust|gold>");
        }
        // Always true, so Bukkit never prints plugin.yml's usage text; every path above sends its
        // own reply.
        return true;
    }

    /**
     * Sends the refusal message when the flag is false and returns the flag unchanged.
     */
    private static boolean allowed(CommandSender sender, boolean allowed) {
        if (!allowed) sender.sendMessage("§cYou don't have permission to do that.");
        return allowed;
    }

    /**
     * Same pattern as allowed(): true only for a player sender, and otherwise it tells the sender
     * why.
     */
    private static boolean isPlayer(CommandSender sender, Player player) {
        if (player == null) sender.sendMessage("§cOnly players can do that.");
        return player != null;
    }

    public ConfigManager getConfigManager() { return configManager; }
    public GemRegistry getGemRegistry() { return gemRegistry; }
    public BindingVows getBindingVows() { return bindingVows; }
    public GemManager getGemManager() { return gemManager; }
    public EnergyManager getEnergyManager() { return energyManager; }
    public AbilityManager getAbilityManager() { return abilityManager; }
    public GemLockManager getGemLockManager() { return gemLockManager; }
    public TrustedPlayersManager getTrustedPlayersManager() { return trustedPlayersManager; }
    public GoldGemManager getGoldGemManager() { return goldGemManager; }
    public AchievementManager getAchievementManager() { return achievementManager; }
    public BlissAdvancements getBlissAdvancements() { return blissAdvancements; }
    public Progression getProgression() { return progression; }
    public EventGames getEventGames() { return eventGames; }
    public GemTraderMenu getGemTraderMenu() { return gemTraderMenu; }
    public EnergyOrb getEnergyOrb() { return energyOrb; }
    public Wisps getWisps() { return wisps; }
    public AwakenedGold getAwakenedGold() { return awakenedGold; }
}
