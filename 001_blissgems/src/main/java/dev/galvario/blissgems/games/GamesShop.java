package dev.galvario.blissgems.games;

import dev.galvario.blissgems.BlissGems;
import dev.galvario.blissgems.utils.Attributes;
import dev.galvario.blissgems.utils.CustomItemManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The in-event shop: a chest-inventory GUI of items bought with the points
 * from the Dragon Games.
 *
 * <p>Effect-giving items (strength / speed / fire resistance) are <b>actual items</b>:
 * you hold one and right-click to drink it. The shop hands out a stack of
 * {@code effect-items-per-buy}; the real duration is the configurable
 * {@code effect-seconds} (default 3 minutes), not the item.
 */
public final class GamesShop implements Listener {

    private final BlissGems plugin;
    private final EventGames games;

    /** PDC marker on a purchased buff item, carrying the effect key. */
    private final NamespacedKey effectKey;

    /**
     * The effect key name is stored on every sold buff item, so renaming it leaves items already
     * handed out with no effect.
     */
    public GamesShop(BlissGems plugin, EventGames games) {
        this.plugin = plugin;
        this.games = games;
        this.effectKey = new NamespacedKey(plugin, "games-effect-item");
    }

    /**
     * Marks an inventory as this shop; the listeners recognise the shop only by this holder type.
     */
    private static final class Holder implements InventoryHolder {

        Inventory inv;

        @Override
        public Inventory getInventory() {
            return inv;
        }
    }

    /**
     * One shop entry. {@code icon} is the sample shown in the GUI; {@link #deliver} supplies
     * the items actually handed over — those differ for effect items, where you buy a stack.
     */
    private record Offer(String key, int slot, ItemStack icon, String name, String what) {}

    /** The Dragon Games shop offers. */
    private List<Offer> dragonOffers() {
        // Slots must fall within the 54-slot chest and be unique, because a click buys the first
        // offer whose slot matches. Each key must match a case in dragonPrice and deliver.
        return List.of(
                new Offer("totem", 11, new ItemStack(Material.TOTEM_OF_UNDYING),
                        "§e§lTotem of Undying", "One totem."),
                new Offer("strength", 12, new ItemStack(Material.BLAZE_POWDER),
                        "§c§lStrength I", "Right-click for Strength I."),
                new Offer("webs", 13, new ItemStack(Material.COBWEB),
                        "§f§l64 Cobwebs", "A stack of cobwebs."),
                new Offer("gaps", 14, new ItemStack(Material.GOLDEN_APPLE),
                        "§6§l64 Golden Apples", "A stack of golden apples."),
                new Offer("speed", 15, new ItemStack(Material.SUGAR),
                        "§b§lSpeed I", "Right-click for Speed I."),
                new Offer("hearts", 20, new ItemStack(Material.NETHER_STAR),
                        "§c§l2 Hearts", "+2 max hearts, for good."),
                new Offer("traders", 22, CustomItemManager.getItemById("gem_trader"),
                        "§2§l2 Gem Traders", "Two Gem Traders."),
                new Offer("fire-resistance", 23, new ItemStack(Material.MAGMA_CREAM),
                        "§6§lFire Resistance", "Right-click for Fire Resistance."),
                new Offer("exp", 24, new ItemStack(Material.EXPERIENCE_BOTTLE),
                        "§a§l64 Bottles o' Enchanting", "A stack of experience bottles."),
                new Offer("egap", 29, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE),
                        "§d§lEnchanted Golden Apple", "One enchanted golden apple."),
                new Offer("tracker", 32, new ItemStack(Material.COMPASS),
                        "§a§lPlayer Tracker", "Points at the nearest player for an hour."),
                new Offer("restock-shulker", 38, new ItemStack(Material.PURPLE_SHULKER_BOX),
                        "§5§lRestock Shulker",
                        "Gapples, strength, speed, fire res, webs and xp."));
    }

    /** Default prices; each overridable via {@code games.shop.dragon.<key>}. */
    private int dragonPrice(String key) {
        int price;
        // Any key not listed, including strength, speed and fire-resistance, costs 5 unless the
        // config overrides it.
        switch (key) {
            case "hearts" -> price = 75;
            case "egap", "totem" -> price = 75;
            case "restock-shulker" -> price = 75;
            case "traders" -> price = 30;
            case "webs" -> price = 30;
            case "tracker", "gaps", "exp" -> price = 15;
            default -> price = 5; // strength, speed, fire-resistance
        }
        return plugin.getConfig().getInt("games.shop.dragon." + key, price);
    }

    /** Items to hand over for {@code key} — a full stack where the sample is only a preview. */
    private List<ItemStack> deliver(Player p, String key) {
        switch (key) {
            // The stack size comes from effect-items-per-buy; the effect length is set when the
            // item is used, not here.
            case "strength", "speed", "fire-resistance":
                int n = plugin.getConfig().getInt("games.shop.effect-items-per-buy", 1);
                return List.of(effectItem(key, n));
            case "exp":
                return List.of(new ItemStack(Material.EXPERIENCE_BOTTLE, 64));
            case "gaps":
                return List.of(new ItemStack(Material.GOLDEN_APPLE, 64));
            case "webs":
                return List.of(new ItemStack(Material.COBWEB, 64));
            case "totem":
                return List.of(new ItemStack(Material.TOTEM_OF_UNDYING));
            case "egap":
                return List.of(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE));
            case "tracker":
                return List.of(games.tracker());
            case "traders":
                ItemStack trader = CustomItemManager.getItemById("gem_trader");
                // The second trader is a clone so the two stacks are separate objects. If the
                // custom item is unavailable, nothing is handed over.
                return trader == null ? List.of() : List.of(trader, trader.clone());
            case "restock-shulker":
                return List.of(restockShulker());
            case "hearts":
                // Hearts are applied to the player directly, so there is no item to hand over.
                addHearts(p);
                return List.of();
            default:
                return List.of();
        }
    }

    /** One of the buff items, tagged so it can be drunk. */
    private ItemStack effectItem(String key, int amount) {
        Material m;
        switch (key) {
            case "strength" -> m = Material.BLAZE_POWDER;
            case "speed" -> m = Material.SUGAR;
            // Any key other than strength or speed becomes fire resistance, matching the fallback
            // in onEffectItem.
            default -> m = Material.MAGMA_CREAM;
        }
        ItemStack it = new ItemStack(m, amount);
        var meta = it.getItemMeta();
        String name;
        switch (key) {
            case "strength" -> name = "§c§lStrength I";
            case "speed" -> name = "§b§lSpeed I";
            default -> name = "§6§lFire Resistance";
        }
        meta.setDisplayName(name);
        meta.setLore(List.of("§7Right-click to use."));
        meta.getPersistentDataContainer().set(effectKey, PersistentDataType.STRING, key);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Using a buff item applies its effect for the configured duration and uses up
     * one item from the stack.
     */
    @EventHandler
    public void onEffectItem(PlayerInteractEvent event) {
        if (!event.getAction().isRightClick() || event.getItem() == null
                || !event.getItem().hasItemMeta()) {
            return;
        }
        String key = event.getItem().getItemMeta().getPersistentDataContainer()
                .get(effectKey, PersistentDataType.STRING);
        if (key == null) {
            return;
        }
        // Cancelling stops the normal right-click use of the item or the clicked block.
        event.setCancelled(true);
        PotionEffectType type;
        switch (key) {
            case "strength" -> type = PotionEffectType.STRENGTH;
            case "speed" -> type = PotionEffectType.SPEED;
            default -> type = PotionEffectType.FIRE_RESISTANCE;
        }
        Player p = event.getPlayer();
        int seconds = plugin.getConfig().getInt("games.shop.effect-seconds", 180);
        // Seconds are converted to ticks at 20 per second, so the default 180 gives 3600.
        // Amplifier 0 is level I.
        p.addPotionEffect(new PotionEffect(type, seconds * 20, 0));
        // When the count drops to zero, the stack is used up.
        event.getItem().setAmount(event.getItem().getAmount() - 1);
        p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1.2f);
    }

    /** A purple shulker packed to the last slot with the fight's consumables. */
    private ItemStack restockShulker() {
        ItemStack item = new ItemStack(Material.PURPLE_SHULKER_BOX);
        var meta = (BlockStateMeta) item.getItemMeta();
        ShulkerBox box = (ShulkerBox) meta.getBlockState();
        Inventory inv = box.getInventory();
        // Three rows of nine fill the first 27 slots of the box (index i * 9 + j, from 0 to 26).
        // The row array is rebuilt on each pass so that no two slots share a stack.
        for (int i = 0; i < 3; i++) {
            ItemStack[] row = {
                new ItemStack(Material.GOLDEN_APPLE, 64),
                effectItem("strength", 64), effectItem("strength", 64),
                effectItem("speed", 64), effectItem("speed", 64),
                effectItem("fire-resistance", 64), effectItem("fire-resistance", 64),
                new ItemStack(Material.COBWEB, 64),
                new ItemStack(Material.EXPERIENCE_BOTTLE, 64)
            };
            for (int j = 0; j < 9; j++) {
                inv.setItem(i * 9 + j, row[j]);
            }
        }
        // The edited box state must be written back to the meta, and the meta back to the item, or
        // the contents are lost.
        meta.setBlockState(box);
        meta.setDisplayName("§5§lRestock Shulker");
        item.setItemMeta(meta);
        return item;
    }

    /** Adds two hearts of max health, layered on any modifier we already applied. */
    private void addHearts(Player p) {
        AttributeInstance health = p.getAttribute(Attributes.maxHealth());
        if (health == null) {
            return;
        }
        NamespacedKey key = new NamespacedKey(plugin, "games-shop-hearts");
        // 4.0 health points equal two hearts. With an earlier modifier of 4.0, the new one becomes
        // 8.0.
        double add = 4.0;
        // The loop runs over a copy because modifiers are removed while iterating.
        for (AttributeModifier m : new ArrayList<>(health.getModifiers())) {
            if (key.equals(m.getKey())) {
                add = 4.0 + m.getAmount();
                health.removeModifier(m);
            }
        }
        health.addModifier(new AttributeModifier(key, add,
                AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
    }

    /** Opens the shop for this game's offers. */
    public void open(Player player) {
        // Ops and admins skip both the game-mode check and the membership check.
        boolean op = player.isOp() || player.hasPermission("blissgems.admin");
        if (games.mode() != EventGames.Mode.DRAGON && !op) {
            player.sendMessage(games.mode() == EventGames.Mode.ENERGY
                    ? "§cThe Energy Games have no shop."
                    : "§cThe shop only opens while the Dragon Games run.");
            return;
        }
        if (!games.isPlayer(player) && !op) {
            player.sendMessage("§cThe shop is only open to players in the games.");
            return;
        }
        openDragon(player);
    }

    private void openDragon(Player player) {
        Holder holder = new Holder();
        // The holder needs its inventory set after creation, because createInventory takes the
        // holder first.
        holder.inv = Bukkit.createInventory(holder, 54,
                "§6§lShop §8- " + games.points(player) + " points");
        for (Offer o : dragonOffers()) {
            if (o.icon() == null) {
                continue; // the Gem Trader item is unavailable — skip it
            }
            // button edits the stack's meta, so it gets a copy of the icon.
            holder.inv.setItem(o.slot(), button(o.icon().clone(), o.name(),
                    o.what(), dragonPrice(o.key())));
        }
        player.openInventory(holder.inv);
    }

    /** A buy button: the item, its name, what it does, and its point price. */
    private ItemStack button(ItemStack item, String name, String what, int price) {
        var meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of("§7" + what, "§7Cost: §f" + price + " points"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Cancelling at LOWEST priority means later listeners already see the click as cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof Holder)) {
            return;
        }
        // Every click is cancelled while the shop is open, including clicks in the player's own
        // inventory, so nothing can be moved into or out of the shop.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)
                || event.getClickedInventory() != ((Holder) event.getView()
                .getTopInventory().getHolder()).inv) {
            return;
        }
        // The clicked inventory is the top one here, so the raw slot equals the shop slot.
        buyDragon(player, event.getRawSlot(), games.isOut(player));
    }

    private void buyDragon(Player player, int slot, boolean out) {
        for (Offer o : dragonOffers()) {
            // offers without an icon aren't shown, so their empty slot can't be bought
            if (o.slot() != slot || o.icon() == null) {
                continue;
            }
            if (out) {
                // Eliminated players have no business in the shop.
                player.sendMessage("§cEliminated players can't buy from the shop.");
                return;
            }
            int price = dragonPrice(o.key());
            // Points are taken before delivery. If there are not enough, nothing is given.
            if (!games.spendPoints(player, price)) {
                player.sendMessage("§cNot enough points (" + price + ").");
                return;
            }
            for (ItemStack s : deliver(player, o.key())) {
                // Whatever does not fit in the inventory is dropped at the player's feet.
                for (ItemStack left : player.getInventory().addItem(s).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
            }
            player.sendMessage("§aBought " + o.name() + " §afor " + price + " points.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1f, 1f);
            // The title shows the balance and cannot be edited, so the shop is reopened to update
            // it, on the next tick: no inventory may be opened inside a click.
            Bukkit.getScheduler().runTask(plugin, () -> openDragon(player)); // refresh the balance
            return;
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        // Any drag is cancelled while the shop is open, even one that covers only the player's own
        // slots.
        if (event.getView().getTopInventory().getHolder() instanceof Holder) {
            event.setCancelled(true);
        }
    }
}
