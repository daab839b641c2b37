// Stand-in for the Minecraft client with Fabric (not the real thing): only what the client mod calls.
package standin.fabric;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

/** java -jar fabric-standin.jar <mod jar>...: loads the mods, lists their key bindings, then reads console lines. */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar fabric-standin.jar <mod jar>...");
            System.exit(2);
        }
        URL[] urls = new URL[args.length];
        for (int i = 0; i < args.length; i++) urls[i] = new File(args[i]).toURI().toURL();
        Client client = Client.load(new URLClassLoader(urls, Launcher.class.getClassLoader()));
        System.out.println("Mods: " + String.join(", ", client.mods));
        System.out.println("Key bindings:");
        client.bindings().forEach(k -> System.out.println("  " + client.describe(k)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null && client.handle(line); ) {
        }
    }
}
