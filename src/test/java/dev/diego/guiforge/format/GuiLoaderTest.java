/*
 * Checks GuiLoader's parsing on compact JSON built by the gui helpers. It covers the refusal
 * message for each kind of bad file and how pattern slot names resolve against explicit items and
 * the content zone. It also checks how SkinTexture normalises and rejects skin values. Messages
 * are matched by prefix, so only their fixed start is pinned.
 */
package dev.diego.guiforge.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GuiLoaderTest {

    /** A GUI 'g' of these rows and items, then these top-level fields; single quotes stand for double ones. */
    private static String gui(int rows, String items, String more) {
        // Because every single quote becomes a double one, text in these GUIs cannot contain an
        // apostrophe.
        return ("{'formatVersion': 1, 'id': 'g', 'rows': " + rows + ", 'items': [" + items + "]" + more + "}")
                .replace('\'', '"');
    }

    /**
     * One row, so the valid slots are 0..8.
     */
    private static String gui(String items, String more) {
        return gui(1, items, more);
    }

    @Test
    void refusesBadFilesNamingTheGuiTheItemAndTheReason() {
        String stone = "{'key': 'a', 'material': 'stone', 'slots': [0]}";
        // Left unclosed on purpose: each use appends its own fields and the closing brace.
        String content = ", 'content': {'slots': [1]";
        // Keeps insertion order, so the cases run in the order they are written.
        Map<String, String> refusals = new LinkedHashMap<>();
        // Edits the JSON after quote conversion, which is why these replace calls use double
        // quotes.
        refusals.put(gui("", "").replace("\"formatVersion\": 1", "\"formatVersion\": 2"),
                "unsupported formatVersion 2 (expected 1)");
        // An id of only a space counts as missing.
        refusals.put(gui("", "").replace("\"g\"", "\" \""), "GUI 'id' is required");
        refusals.put(gui("", ", 'type': 'hopper'"), "GUI 'g': type must be 'chest' in format v1");
        refusals.put(gui(7, "", ""), "GUI 'g': rows must be between 1 and 6");
        refusals.put(gui("{'key': 'a', 'slots': [0]}", ""), "GUI 'g', item 'a': 'material' is required");
        refusals.put(gui("{'material': 'stone'}", ""), "GUI 'g', item (no key): 'slots' is required");
        refusals.put(gui("{'key': 'a', 'material': 'stone', 'slots': [9]}", ""),
                "GUI 'g', item 'a': slot 9 is out of range 0..8");
        refusals.put(gui(stone + ", {'key': 'b', 'material': 'stone', 'slots': [0]}", ""),
                "GUI 'g', item 'b': slot 0 is used by more than one item");
        // Only the start of the message is checked, because the message goes on to list the
        // allowed pattern names.
        refusals.put(gui("{'key': 'a', 'material': 'stone', 'slots': 'all'}", ""),
                "GUI 'g', item 'a': 'slots' must be an array of integers or one of [");
        refusals.put(gui(stone + ", {'key': 'a', 'material': 'stone', 'slots': [1]}", ""), "GUI 'g': duplicate key 'a'");
        refusals.put(gui("{'key': 'a', 'material': 'stone', 'slots': [0], 'skin': 'abc'}", ""),
                "GUI 'g', item 'a': 'skin' is only allowed for minecraft:player_head");
        refusals.put(gui("{'key': 'a', 'material': 'player_head', 'slots': [0], 'skin': 'xyz'}", ""),
                "GUI 'g', item 'a': 'xyz' is not a skin hash or textures.minecraft.net URL");
        refusals.put(gui("", ", 'content': {'slots': []}"), "GUI 'g': content.slots is required for paginated GUIs");
        refusals.put(gui("", ", 'content': {'slots': [9]}"), "GUI 'g': content slot 9 is out of range");
        refusals.put(gui(stone, ", 'content': {'slots': [0]}"), "GUI 'g': content slot 0 overlaps a fixed item");
        refusals.put(gui("", content + ", 'fill': 'stars'}"), "GUI 'g': content.fill must be 'empty' or 'filler'");
        refusals.put(gui("", content + ", 'fill': 'filler'}"),
                "GUI 'g': content.fill 'filler' needs content.filler to reference an existing item key");
        refusals.put(gui("", content + ", 'filler': 'x'}"), "GUI 'g': content.filler 'x' not found");
        refusals.put(gui("", content + ", 'navOnEdge': 'wrap'}"), "GUI 'g': content.navOnEdge must be 'hide' or 'keep'");
        refusals.put(gui("", content + ", 'nav': {'prev': 'x'}}"), "GUI 'g': nav.prev 'x' not found");
        refusals.put(gui("", content + ", 'nav': {'next': 'x'}}"), "GUI 'g': nav.next 'x' not found");
        // The text after 'Invalid GUI JSON: ' is not pinned.
        refusals.put("{\"rows\": [", "Invalid GUI JSON: ");
        refusals.put("", "Empty GUI definition");
        refusals.forEach((json, message) -> {
            // The JSON doubles as the assertion message, so a case that is not refused shows which
            // input it was.
            String refused = assertThrows(IllegalArgumentException.class, () -> GuiLoader.parse(json), json).getMessage();
            assertTrue(refused.startsWith(message), refused);
        });
    }

    @Test
    void patternItemsTakeTheFreeSlotsInOrderAfterExplicitOnesAndTheContentZone() {
        // Three rows give slots 0..26. Explicit slot 4 is taken first, then content slots 10-12.
        // 'border' gets the remaining edge slots 0-3, 5-8, 9, 17 and 18-26, 'filler' gets the
        // still-free 13-16, and 'empty' gets none.
        GuiDefinition def = GuiLoader.parse(gui(3, "{'material': 'stone', 'slots': 'border'},"
                + "{'material': 'stone', 'slots': 'filler'}, {'material': 'stone', 'slots': [4]},"
                + "{'material': 'stone', 'slots': 'empty'}", ", 'content': {'slots': [10, 11, 12]}"));
        assertArrayEquals(new int[] {0, 1, 2, 3, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26},
                def.items.get(0).resolvedSlots);
        assertArrayEquals(new int[] {13, 14, 15, 16}, def.items.get(1).resolvedSlots);
        assertArrayEquals(new int[0], def.items.get(3).resolvedSlots);
    }

    @Test
    void skinTexturesTakeAUrlOrAHashAndRefuseAnythingElse() {
        // hashOf lowercases, trims and drops a trailing slash, and it accepts an https textures
        // URL. urlOf builds the http form.
        assertEquals("ab12", SkinTexture.hashOf("https://textures.minecraft.net/texture/AB12/"));
        assertEquals("ab12", SkinTexture.hashOf(" AB12 "));
        assertEquals("http://textures.minecraft.net/texture/ab12", SkinTexture.urlOf("ab12"));
        // Null, empty, a non-hash word, another host and a 65-character value are each refused.
        for (String bad : new String[] {null, "", "xyz", "https://example.com/texture/ab12", "a".repeat(65)}) {
            assertThrows(IllegalArgumentException.class, () -> SkinTexture.hashOf(bad), bad);
        }
    }
}
