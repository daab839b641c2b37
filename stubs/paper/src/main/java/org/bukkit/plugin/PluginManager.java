// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Calls each @EventHandler whose parameter type the event is, in priority order, honouring ignoreCancelled. */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) { }

    /** Host side. */
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // For a disabled plugin Paper throws IllegalPluginAccessException, not
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic()) continue;
            // Paper logs a bad signature as severe and skips the method; this throws instead.
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + m + "\"");
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
        handlers.sort(Comparator.comparingInt(h -> h.info().priority().ordinal()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.plugin().isEnabled() || !h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // Paper logs this through the server logger at severe level; here it goes to
                // standard error.
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Host side: forgets a disabled plugin's handlers. */
    public void unregister(Plugin plugin) { handlers.removeIf(h -> h.plugin() == plugin); }
}
