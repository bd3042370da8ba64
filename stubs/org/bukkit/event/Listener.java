// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.event;

/** Holds {@link EventHandler} methods, registered with the plugin manager. */
public interface Listener {
}
