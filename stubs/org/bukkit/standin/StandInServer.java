// Stand-in for the Paper server: not part of its API, the part of the server the library runs on. Not shipped in the jar.
package org.bukkit.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** A server with its plugin manager: enables plugins and hands events to their listeners. */
public final class StandInServer implements Server, PluginManager {

    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /** Binds the plugin to this server and enables it, as the server does at start-up. */
    public <P extends JavaPlugin> P enable(P plugin) {
        plugin.init(this);
        plugin.onEnable();
        return plugin;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Declared methods only; Paper also takes inherited public ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, settings));
            }
        }
        // A stable sort: handlers of one priority keep their registration order.
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            boolean skip = handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled();
            if (!skip && handler.method().getParameterTypes()[0].isInstance(event)) {
                invoke(handler, event);
            }
        }
    }

    private static void invoke(Handler handler, Event event) {
        try {
            // A handler's exception stops dispatch here; Paper logs it and goes on.
            handler.method().invoke(handler.listener(), event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            throw new IllegalStateException("Event handler failed: " + handler.method(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
