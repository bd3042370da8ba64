package dev.diego.guiforge;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Resolves language keys (from the GUI JSON files) to text for a specific viewer.
 */
@FunctionalInterface
public interface Translator {

    /** The translated text for the viewer, or empty when the key is unknown. */
    Optional<String> translate(Player viewer, String key);
}
