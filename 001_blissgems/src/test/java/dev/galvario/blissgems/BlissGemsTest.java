/*
 * Checks that enabling the plugin writes config.yml and registers the root and time_for_a_change
 * advancements under the blissgems namespace. It also checks that the bliss command reports phase
 * 1 of 5 and answers an unknown subcommand with its usage line.
 */
package dev.galvario.blissgems;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

class BlissGemsTest extends ServerTest {

    @Test
    void enableCreatesEveryPartAndLoadsTheAdvancementTab() {
        assertTrue(data("config.yml").isFile());
        assertNotNull(Bukkit.getAdvancement(new NamespacedKey("blissgems", "root")));
        assertNotNull(Bukkit.getAdvancement(new NamespacedKey("blissgems", "time_for_a_change")));
        console("bliss progression");
        assertTrue(consoleOutput().contains("Phase 1/5 The Overworld"));
        console("bliss nonsense");
        assertTrue(consoleOutput().contains("/bliss <progression|games|shop"));
    }
}
