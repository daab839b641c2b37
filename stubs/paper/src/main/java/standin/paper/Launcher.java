// Stand-in for the Paper server (not the real Paper): the host side. See README.
package standin.paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * java -jar paper-standin.jar &lt;plugin jar&gt;... : the current folder is the server root. Enables each plug-in,
 * ticks 20 times a second and runs standard input's lines between ticks (end of input stops the server).
 */
public final class Launcher {
    private Launcher() { }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar paper-standin.jar <plugin jar>...");
            System.exit(2);
        }
        StandIn server = new StandIn(new File("."), System.out);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, Launcher.class.getClassLoader()));
        }
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // End of input stops the server below.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) if (!server.console(line)) return;
            server.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }
}
