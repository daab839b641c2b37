/*
 * Registers thirteen client key bindings at startup, then at the end of every client tick turns
 * each binding whose method_1436 returns true into a fixed "bliss ..." command string handed to
 * sendCommand. onInitializeClient registers the bindings before it installs the tick listener, and
 * that listener reads the static binding fields, so it relies on registerKeybinds having assigned
 * them. sendCommand checks client.field_1724 and its field_3944 for null and drops the command
 * when either is missing. Bindings and commands are paired by hand in two methods, so adding a key
 * means editing both.
 */
package dev.galvario.blissgemsfabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlissGemsFabricClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("blissgems-fabric");

    // Category name for keybinds in the Controls menu
    private static final String CATEGORY_ABILITIES = "blissgems.category.abilities";
    private static final String CATEGORY_UTILITY = "blissgems.category.utility";

    // Ability keybinds
    private static class_304 abilityMainKey;
    private static class_304 abilitySecondaryKey;
    private static class_304 abilityTertiaryKey;
    private static class_304 abilityQuaternaryKey;

    // Utility keybinds
    private static class_304 pocketsKey;
    private static class_304 amplifyKey;
    private static class_304 autosmeltKey;
    private static class_304 soulsKey;
    private static class_304 releaseKey;
    private static class_304 infoKey;
    private static class_304 energyKey;
    private static class_304 toggleClickKey;
    private static class_304 withdrawKey;

    @Override
    public void onInitializeClient() {
        // Must come before any tick fires, because the listener installed next dereferences every
        // binding field without a null check and would throw if one were still unassigned.
        registerKeybinds();
        registerTickHandler();
        LOGGER.info("BlissGems Fabric keybinds loaded!");
    }

    /**
     * Each binding is built from an id string, class_3675.class_307.field_1668, a GLFW default key
     * code and one of the two category strings, and the field stores whatever
     * KeyBindingHelper.registerKeyBinding returns rather than the constructed object.
     */
    private void registerKeybinds() {
        // Ability management keybinds - using custom BlissGems category
        abilityMainKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.ability_main",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                CATEGORY_ABILITIES
        ));

        abilitySecondaryKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.ability_secondary",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                CATEGORY_ABILITIES
        ));

        abilityTertiaryKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.ability_tertiary",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_G,
                CATEGORY_ABILITIES
        ));

        abilityQuaternaryKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.ability_quaternary",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_X,
                CATEGORY_ABILITIES
        ));

        // Utility keybinds - using custom BlissGems category
        pocketsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.pockets",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Y,
                CATEGORY_UTILITY
        ));

        amplifyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.amplify",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Z,
                CATEGORY_UTILITY
        ));

        autosmeltKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.autosmelt",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_H,
                CATEGORY_UTILITY
        ));

        soulsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.souls",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                CATEGORY_UTILITY
        ));

        releaseKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.release",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                CATEGORY_UTILITY
        ));

        // GLFW_KEY_UNKNOWN leaves info with no default key even though it sits among the
        // default-bound utility keys, so it sends nothing until the user assigns one.
        infoKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.info",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                CATEGORY_UTILITY
        ));

        // Server-side commands - no keybind by default
        energyKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.energy",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                CATEGORY_UTILITY
        ));

        toggleClickKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.toggle_click",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                CATEGORY_UTILITY
        ));

        withdrawKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.blissgems.withdraw",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                CATEGORY_UTILITY
        ));
    }

    private void registerTickHandler() {
        // END_CLIENT_TICK calls this lambda once per client tick, and each binding is tested by a
        // single if. One binding therefore yields at most one command per tick, and several
        // bindings true in the same tick each send their own command in the order written here.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Handle ability keybinds
            if (abilityMainKey.method_1436()) {
                // Command strings have no leading slash and reach sendCommand unchanged; the
                // ability commands use a colon after ability while the utility commands use a
                // plain second word.
                sendCommand(client, "bliss ability:main");
            }
            if (abilitySecondaryKey.method_1436()) {
                sendCommand(client, "bliss ability:secondary");
            }
            if (abilityTertiaryKey.method_1436()) {
                sendCommand(client, "bliss ability:tertiary");
            }
            if (abilityQuaternaryKey.method_1436()) {
                sendCommand(client, "bliss ability:quaternary");
            }

            // Handle utility keybinds
            if (pocketsKey.method_1436()) {
                sendCommand(client, "bliss pockets");
            }
            if (amplifyKey.method_1436()) {
                sendCommand(client, "bliss amplify");
            }
            if (autosmeltKey.method_1436()) {
                sendCommand(client, "bliss autosmelt");
            }
            if (soulsKey.method_1436()) {
                sendCommand(client, "bliss souls");
            }
            if (releaseKey.method_1436()) {
                sendCommand(client, "bliss release");
            }
            if (infoKey.method_1436()) {
                sendCommand(client, "bliss info");
            }

            // Handle server-side command keybinds
            if (energyKey.method_1436()) {
                // The three keys left unbound by default are still polled every tick like the
                // others; with no key assigned their check simply never triggers.
                sendCommand(client, "bliss energy");
            }
            if (toggleClickKey.method_1436()) {
                sendCommand(client, "bliss toggle_click");
            }
            if (withdrawKey.method_1436()) {
                // This is the last check, so a new binding needs both a field registered in
                // registerKeybinds and a matching check here, or it appears as a key yet never
                // sends anything.
                sendCommand(client, "bliss withdraw");
            }
        });
    }

    private static void sendCommand(class_310 client, String command) {
        // When either field is null the command is discarded with nothing logged or queued, so it
        // is not sent later once they become available.
        if (client.field_1724 != null && client.field_1724.field_3944 != null) {
            client.field_1724.field_3944.method_45730(command);
        }
    }
}
