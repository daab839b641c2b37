/*
 * Covers the lore commands. Assassin kits need a registered add-on gem, set max health to 40 and
 * fill health to it, and "off" takes only the hearts back. Binding vows set a gem id with or
 * without an item and survive restarts. The orb pulls nearby visitors into a staff room and lets
 * staff speak as the Manifestation. The wisp morph hides an admin behind a text-display label and
 * turns their chat into action-bar speech for nearby players only. The helpers count world
 * entities by type and look for a text display by its plain text.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.*;

import dev.galvario.blissgems.api.GemDefinition;
import java.util.Arrays;
import java.util.Objects;
import dev.galvario.blissgems.utils.Attributes;
import dev.galvario.blissgems.utils.CustomItemManager;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.junit.jupiter.api.Test;

class LoreTest extends ServerTest {

    String gem(Player p) { return CustomItemManager.getIdByItem(plugin.getGemManager().findGemInInventory(p)); }

    long count(Class<?> type) { return world().getEntities().stream().filter(type::isInstance).count(); }

    /**
     * True only when a TextDisplay's text, flattened to plain text, equals the given string
     * exactly.
     */
    boolean label(String text) {
        return world().getEntities().stream().anyMatch(e -> e instanceof TextDisplay d
                && PlainTextComponentSerializer.plainText().serialize(d.text()).equals(text));
    }

    @Test
    void assassinNeedsTheAddOnGemThenKitsOutAndOffTakesTheHearts() {
        Player admin = op("Admin"), bob = join("Bob");
        // Auratus is not yet registered, so the kit is refused and Bob gets no helmet.
        as(admin, "bliss assassin Bob auratus");
        assertTrue(heard(admin, "gem isn't registered"));
        assertNull(bob.getInventory().getHelmet());

        plugin.getGemRegistry().register(new GemDefinition("auratus", "Auratus", "§6", 2));
        // Health starts at 10; the kit raises both max health and health to 40.
        bob.setHealth(10);
        as(admin, "bliss assassin Bob auratus");
        assertEquals(TrimMaterial.GOLD, ((ArmorMeta) bob.getInventory().getHelmet().getItemMeta()).getTrim().getMaterial());
        assertEquals(Material.NETHERITE_BOOTS, bob.getInventory().getBoots().getType());
        assertTrue(bob.getEnderChest().contains(Material.TOTEM_OF_UNDYING));
        assertEquals(40, bob.getAttribute(Attributes.maxHealth()).getValue());
        assertEquals(40, bob.getHealth());
        assertEquals("auratus_gem_t2", gem(bob));

        // "off" brings max health and health back to 20 but leaves the armour and the gem in
        // place.
        as(admin, "bliss assassin Bob off");
        assertEquals(20, bob.getAttribute(Attributes.maxHealth()).getValue());
        assertEquals(20, bob.getHealth());
        assertNotNull(bob.getInventory().getHelmet());
        assertEquals("auratus_gem_t2", gem(bob));
    }

    @Test
    void vowGivesAGemWithoutItemQuakitusSwapsTheGemAndVowsSurviveRestart() throws Exception {
        Player bob = join("Bob"), carol = join("Carol");
        console("bliss vow Bob wealth");
        // The emp vow is added on top of the wealth vow rather than replacing it: after the
        // restart Bob still has the wealth gem id and the emp vow.
        console("bliss vow Bob emp");
        assertEquals("wealth", plugin.getGemManager().getGemId(bob));
        assertNull(gem(bob));
        assertTrue(heard(bob, "BINDING VOW CREATED"));

        plugin.getGemManager().giveGem(carol, "astra", 1);
        // The quakitus vow replaces Carol's astra gem with a fire tier 2 "Binding Vow" gem, which
        // ends up as her only item.
        console("bliss vow Carol quakitus");
        assertEquals("fire_gem_t2", gem(carol));
        assertTrue(plugin.getGemManager().findGemInInventory(carol).getItemMeta().getDisplayName().contains("Binding Vow Fire Gem"));
        assertEquals(1, Arrays.stream(carol.getInventory().getContents()).filter(Objects::nonNull).count());
        assertEquals("fire", plugin.getGemManager().getGemId(carol));

        restart();
        bob = join("Bob");
        assertEquals("wealth", plugin.getGemManager().getGemId(bob));
        assertTrue(plugin.getBindingVows().hasEmpVow(bob));
        // "off" clears both the gem and the emp vow.
        console("bliss vow Bob off");
        assertFalse(plugin.getGemManager().hasActiveGem(bob));
        assertFalse(plugin.getBindingVows().hasEmpVow(bob));
    }

    @Test
    void orbTakesVisitorsToTheRoomAndStaffGoAndSend() throws Exception {
        Player admin = op("Admin"), vic = join("Vic");
        admin.teleport(new Location(world(), 0.5, 64, 30.5));
        // The build places polished blackstone at the block under the admin's feet.
        as(admin, "bliss orb set build");
        assertEquals(Material.POLISHED_BLACKSTONE, world().getBlockAt(0, 63, 30).getType());
        admin.teleport(new Location(world(), 100.5, 64, 100.5));
        // The room is set where the admin stands, which is where Vic lands at x 100.5.
        as(admin, "bliss orb room");
        vic.teleport(new Location(world(), 0.5, 64, 30.5)); // head 3 blocks under the centre: outside
        ticks(25);
        // After 25 ticks the orb stands as 8 item displays, and Vic at y 64 is not pulled in.
        assertEquals(8, count(ItemDisplay.class));
        assertEquals(30.5, vic.getLocation().getZ());
        // At y 65 Vic is within reach and is moved to the room within 5 ticks. The request goes to
        // staff only.
        vic.teleport(new Location(world(), 0.5, 65, 30.5));
        ticks(5);
        assertEquals(100.5, vic.getLocation().getX());
        assertTrue(heard(vic, "drawn into the orb"));
        assertTrue(heard(admin, "Vic wants to talk to the Manifestation"));
        assertFalse(heard(vic, "wants to talk")); // staff only

        // Going as the Manifestation hides the admin from Vic.
        as(admin, "bliss orb go Vic");
        assertTrue(heard(admin, "You are now Manifestation"));
        assertFalse(vic.canSee(admin));
        admin.teleport(new Location(world(), 500, 64, 500));
        console("chat Admin come closer");
        ticks(1);
        assertTrue(heard(vic, "(action bar) come closer")); // relayed out of speech range
        as(admin, "bliss orb send Vic");
        // Sending returns Vic to a fixed spot at z 40, not to y 65, z 30.5 where he was pulled in.
        assertEquals(new Location(world(), 0.5, 64, 40), vic.getLocation());

        restart();
        ticks(25);
        assertEquals(8, count(ItemDisplay.class)); // orb.yml kept it
        // After the restart the orb was rebuilt from its saved data, and removing it deletes all 8
        // displays.
        console("bliss orb remove");
        ticks(25);
        assertEquals(0, count(ItemDisplay.class));
    }

    @Test
    void wispMorphSpeechAndChat() {
        Player admin = op("Admin"), near = join("Near"), far = join("Far");
        far.teleport(new Location(world(), 200, 64, 0));
        // The wisp hides the admin from nearby players and shows a "The Prophet" label.
        as(admin, "bliss wisp prophet");
        assertFalse(near.canSee(admin));
        assertTrue(label("The Prophet"));

        // The line is typed out over ticks, so "H" arrives before the full text. Far, 200 blocks
        // away, hears nothing.
        as(admin, "bliss wispsay prophet Hi all");
        ticks(10);
        assertTrue(near.received().contains("(action bar) H"));
        assertTrue(heard(near, "(action bar) Hi all"));
        assertFalse(heard(far, "Hi all"));

        // While wisped, the admin's chat is kept out of normal chat and shown as action-bar
        // speech.
        console("chat Admin hello there");
        ticks(20);
        assertFalse(heard(near, "<Admin>"));
        assertTrue(heard(near, "(action bar) hello there"));

        // Turning the wisp off restores visibility, removes the label and returns chat to the
        // normal format.
        as(admin, "bliss wisp off");
        ticks(1);
        assertTrue(near.canSee(admin));
        assertFalse(label("The Prophet"));
        console("chat Admin bye");
        assertTrue(heard(near, "<Admin> bye"));
    }
}
