package dev.diego.guiforge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;

/** Registered custom action prefixes. Instance-local, not global — each {@link GuiManager} owns its own handlers. */
final class ActionRegistry {

    /** Built-in prefixes a custom registration must not shadow. */
    static final Set<String> BUILT_IN_PREFIXES = Set.of("open:", "sound:", "message:");

    /**
     * Insertion order decides which prefix wins when one registered prefix starts another, since
     * run takes the first match.
     */
    private final Map<String, BiConsumer<Player, String>> handlers = new LinkedHashMap<>();

    void register(String prefix, BiConsumer<Player, String> handler) {
        Objects.requireNonNull(prefix, "prefix");
        Objects.requireNonNull(handler, "handler");
        // A built-in prefix is rejected because GuiSession checks open:, sound: and message:
        // before consulting this registry, so such a handler would never run.
        if (!prefix.endsWith(":") || BUILT_IN_PREFIXES.contains(prefix)) {
            throw new IllegalArgumentException(
                    "Action prefix must end with ':' and must not be built-in: " + prefix);
        }
        handlers.put(prefix, handler);
    }

    /** Runs the handler for the first registered prefix matching {@code action}. Returns false if none matched. */
    boolean run(String action, Player player) {
        for (Map.Entry<String, BiConsumer<Player, String>> entry : handlers.entrySet()) {
            if (action.startsWith(entry.getKey())) {
                // The handler gets only the text after the prefix; for "shop:buy:" and
                // "shop:buy:sword" it receives "sword".
                entry.getValue().accept(player, action.substring(entry.getKey().length()));
                return true;
            }
        }
        return false;
    }
}
