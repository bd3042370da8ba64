// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit;

import java.util.Locale;

/** Item types: the ones the example and the tests name. */
public enum Material {
    ARROW, BARRIER, BOOK, CHEST, DIAMOND, EMERALD, GOLD_INGOT, GRAY_STAINED_GLASS_PANE, NOTE_BLOCK, PAPER,
    PLAYER_HEAD, STONE;

    /** Takes {@code minecraft:stone}, {@code stone} and {@code STONE} alike; null for an unknown name. */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces don't become underscores.
        String upper = name.toUpperCase(Locale.ROOT);
        try {
            return valueOf(upper.startsWith("MINECRAFT:") ? upper.substring("MINECRAFT:".length()) : upper);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
