package dev.galvario.blissgemsfabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import standin.fabric.Client;

class BlissGemsFabricClientTest {
    @Test
    void keysSendBlissCommands() throws Exception {
        Client c = Client.load(getClass().getClassLoader()); // runs fabric.mod.json's client entrypoint
        assertEquals(13, c.bindings().size());
        // describe shows the raw key when the language file lacks a translation, so any leftover
        // blissgems. text means a missing translation.
        for (class_304 k : c.bindings()) assertFalse(c.describe(k).contains("blissgems."), c.describe(k));

        for (String line : "V R G X Y Z H N K".split(" ")) c.handle(line);
        // Rebinds four bindings by translation key so the next line's presses reach them.
        for (String line : "info I,energy O,toggle_click P,withdraw U".split(",")) c.handle("bind key.blissgems." + line);
        for (String line : "I O P U".split(" ")) c.handle(line);
        assertEquals(List.of("bliss ability:main", "bliss ability:secondary", "bliss ability:tertiary",
                "bliss ability:quaternary", "bliss pockets", "bliss amplify", "bliss autosmelt", "bliss souls",
                "bliss release", "bliss info", "bliss energy", "bliss toggle_click", "bliss withdraw"), c.sent());

        c.sent().clear();
        c.handle("leave");
        c.handle("V");
        assertEquals(List.of(), c.sent());
        c.handle("join");
        c.handle("R");
        assertEquals(List.of("bliss ability:secondary"), c.sent()); // the press made while out was not queued
    }
}
