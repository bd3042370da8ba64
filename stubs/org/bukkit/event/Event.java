// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.event;

/** Something that happened on the server, handed to listeners by the plugin manager. */
public abstract class Event {
}
