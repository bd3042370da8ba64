package dev.diego.guiforge.format;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Parses and validates GUI files (format version 1).
 *
 * <p>Validation enforces the stable-layout rules of the design: fixed slots are
 * explicit, unique and non-overlapping; {@code border}/{@code filler} items take
 * the slots left free in deterministic order (top-left to bottom-right), so the
 * same file always produces the same layout. Anything else is rejected at load
 * time instead of failing mid-render.
 */
public final class GuiLoader {

    public static final int FORMAT_VERSION = 1;

    private static final Gson GSON = new Gson();
    private static final Set<String> PATTERNS = Set.of("border", "filler", "empty");

    private GuiLoader() {
    }

    /**
     * Parses a GUI definition from a reader of the JSON file.
     *
     * @throws IllegalArgumentException when the file is invalid; the message names
     *                                  the offending key/item and the reason
     */
    public static GuiDefinition parse(Reader reader) {
        GuiDefinition def;
        try {
            // Gson returns null for empty input, handled below rather than as a syntax error.
            def = GSON.fromJson(reader, GuiDefinition.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException("Invalid GUI JSON: " + e.getMessage(), e);
        }
        if (def == null) {
            throw new IllegalArgumentException("Empty GUI definition");
        }
        validate(def);
        return def;
    }

    /** Parses a GUI definition from a JSON string. */
    public static GuiDefinition parse(String json) {
        return parse(new StringReader(json));
    }

    /**
     * Loads and validates a GUI file packaged as a classpath resource.
     *
     * @throws java.io.IOException when the resource does not exist or cannot be read
     */
    public static GuiDefinition loadResource(ClassLoader loader, String path) throws IOException {
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("GUI resource not found: " + path);
            }
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * Validates a definition in place: checks rules and resolves every item's slot
     * positions into {@link ItemDefinition#resolvedSlots}.
     *
     * @throws IllegalArgumentException on an invalid/conflicting layout
     */
    public static void validate(GuiDefinition def) {
        require(def.formatVersion == FORMAT_VERSION,
                "unsupported formatVersion " + def.formatVersion + " (expected " + FORMAT_VERSION + ")");
        require(def.id != null && !def.id.isBlank(), "GUI 'id' is required");
        if (def.type == null) {
            def.type = "chest";
        }
        // type is defaulted first so an absent type passes as chest.
        require("chest".equals(def.type), "GUI '" + def.id + "': type must be 'chest' in format v1");
        require(def.rows >= 1 && def.rows <= 6, "GUI '" + def.id + "': rows must be between 1 and 6");
        if (def.items == null) {
            def.items = new ArrayList<>();
        }

        String gui = "GUI '" + def.id + "'";
        int size = def.rows * 9;
        Set<String> keys = new HashSet<>();
        Set<Integer> taken = new HashSet<>();

        // First pass: explicit slot arrays claim their slots and must not conflict.
        for (ItemDefinition item : def.items) {
            String where = gui + ", item " + describe(item);
            require(item.material != null && !item.material.isBlank(), where + ": 'material' is required");
            require(item.slots != null, where + ": 'slots' is required");
            if (item.skin != null) {
                require("minecraft:player_head".equals(item.material) || "player_head".equals(item.material),
                        where + ": 'skin' is only allowed for minecraft:player_head");
                try {
                    // Called only to validate; the normalized hash is discarded and skin keeps the
                    // raw string.
                    SkinTexture.hashOf(item.skin);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(where + ": " + e.getMessage(), e);
                }
            }
            // Keys must be unique so content.filler and nav can reference items unambiguously.
            // Keyless items are allowed.
            if (item.key != null) {
                require(keys.add(item.key), gui + ": duplicate key '" + item.key + "'");
            }
            // Explicit arrays must be claimed in the first pass so pattern items later see every
            // fixed slot as taken, regardless of item order in the file.
            if (item.slots.isJsonArray()) {
                int[] explicit = readSlots(item.slots, where);
                for (int slot : explicit) {
                    require(slot >= 0 && slot < size, where + ": slot " + slot + " is out of range 0.." + (size - 1));
                    require(taken.add(slot), where + ": slot " + slot + " is used by more than one item");
                }
                item.resolvedSlots = explicit;
            } else {
                require(isPattern(item.slots), where + ": 'slots' must be an array of integers or one of " + PATTERNS);
            }
        }

        // Content zone (paginated GUIs): reserved slots that fixed items must avoid.
        Set<Integer> contentSlots = new HashSet<>();
        if (def.content != null) {
            ContentDefinition c = def.content;
            require(c.slots != null && c.slots.length > 0, gui + ": content.slots is required for paginated GUIs");
            for (int slot : c.slots) {
                require(slot >= 0 && slot < size, gui + ": content slot " + slot + " is out of range");
                // Content slots may only collide with explicit items here; pattern items are
                // resolved afterwards and skip content slots.
                require(!taken.contains(slot), gui + ": content slot " + slot + " overlaps a fixed item");
                contentSlots.add(slot);
            }
            if (c.fill == null) {
                c.fill = "empty";
            }
            require("empty".equals(c.fill) || "filler".equals(c.fill),
                    gui + ": content.fill must be 'empty' or 'filler'");
            // Both checks run because a filler key can be given even when fill is empty; either
            // way it must exist.
            if ("filler".equals(c.fill)) {
                require(c.filler != null && keys.contains(c.filler),
                        gui + ": content.fill 'filler' needs content.filler to reference an existing item key");
            }
            if (c.filler != null) {
                require(keys.contains(c.filler), gui + ": content.filler '" + c.filler + "' not found");
            }
            if (c.navOnEdge == null) {
                c.navOnEdge = "hide";
            }
            require("hide".equals(c.navOnEdge) || "keep".equals(c.navOnEdge),
                    gui + ": content.navOnEdge must be 'hide' or 'keep'");
            if (c.nav != null) {
                if (c.nav.prev != null) {
                    require(keys.contains(c.nav.prev), gui + ": nav.prev '" + c.nav.prev + "' not found");
                }
                if (c.nav.next != null) {
                    require(keys.contains(c.nav.next), gui + ": nav.next '" + c.nav.next + "' not found");
                }
            }
        }

        // Second pass: pattern items take the free slots in deterministic order.
        for (ItemDefinition item : def.items) {
            if (item.slots.isJsonArray()) {
                continue;
            }
            // TreeSet iteration gives ascending slot order, top-left to bottom-right, which keeps
            // layouts deterministic.
            Set<Integer> candidates = "border".equals(item.slots.getAsString()) ? border(def.rows) : all(size);
            List<Integer> free = new ArrayList<>();
            for (int slot : candidates) {
                if (!taken.contains(slot) && !contentSlots.contains(slot)) {
                    free.add(slot);
                }
            }
            // May be an empty array when no free slot remains; that is not an error.
            item.resolvedSlots = free.stream().mapToInt(Integer::intValue).toArray();
            taken.addAll(free);
        }
    }

    private static int[] readSlots(JsonElement array, String where) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            require(element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber(),
                    where + ": 'slots' entries must be integers");
            // getAsInt truncates fractional numbers, so 2.7 becomes slot 2.
            out.add(element.getAsInt());
        }
        require(!out.isEmpty(), where + ": 'slots' must not be empty");
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    private static boolean isPattern(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && PATTERNS.contains(element.getAsString());
    }

    /**
     * Outer ring of the grid. Example for 3 rows: 0-8, 9, 17, 18-26. With one row the whole row is
     * border.
     */
    private static Set<Integer> border(int rows) {
        Set<Integer> out = new TreeSet<>();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                    out.add(row * 9 + col);
                }
            }
        }
        return out;
    }

    private static Set<Integer> all(int size) {
        Set<Integer> out = new TreeSet<>();
        for (int slot = 0; slot < size; slot++) {
            out.add(slot);
        }
        return out;
    }

    private static String describe(ItemDefinition item) {
        return item.key != null ? "'" + item.key + "'" : "(no key)";
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
