// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
