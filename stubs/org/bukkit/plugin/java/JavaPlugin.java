// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; the server binds it and calls {@link #onEnable()}. */
public abstract class JavaPlugin implements Plugin {

    private final Logger logger = Logger.getLogger(getName());
    private Server server;

    /** Stand-in only: what the server's plugin loader does before enabling the plugin. */
    public final void init(Server server) {
        this.server = server;
    }

    public void onEnable() {
    }

    @Override
    public String getName() {
        // Paper reads the name from plugin.yml, not the class.
        return getClass().getName();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }
}
