// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();
}
