/*
 * Checks three rules without opening any GUI: how sound action specs are parsed, which tokens a
 * page index yields, and how ActionRegistry matches prefixes.
 */
package dev.diego.guiforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The rules the actions and pagination rest on. */
class GuiRulesTest {

    @Test
    void soundSpecsDefaultTheNamespaceAndBoundVolumeAndPitch() {
        // A bare name gains the minecraft namespace, with volume and pitch defaulting to 1. '3:5'
        // keeps volume 3 but clamps pitch 5 to 2. '0:0.1' keeps volume 0 while pitch 0.1 rises to
        // 0.5.
        assertEquals(Optional.of(new SoundSpec("minecraft:ui.button.click", 1f, 1f)), SoundSpec.parse("ui.button.click"));
        assertEquals(Optional.of(new SoundSpec("my_pack:bell", 3f, 2f)), SoundSpec.parse("my_pack:bell:3:5"));
        assertEquals(Optional.of(new SoundSpec("minecraft:x", 0f, 0.5f)), SoundSpec.parse("x:0:0.1"));
        assertEquals(Optional.empty(), SoundSpec.parse("Loud Bell"));
        assertEquals(Optional.empty(), SoundSpec.parse(""));
    }

    @Test
    void pageTokensAreOneBasedAndClampedAtTheEdges() {
        // Index 0 of 3 pages gives page 1, with the previous page clamped to 1. Index 2 gives page
        // 3, with the next page clamped to 3.
        assertEquals(Map.of("page", "1", "pages", "3", "prevPage", "1", "nextPage", "2"), PageTokens.of(0, 3));
        assertEquals(Map.of("page", "3", "pages", "3", "prevPage", "2", "nextPage", "3"), PageTokens.of(2, 3));
    }

    @Test
    void actionRegistryRefusesBuiltInsAndRunsTheFirstMatchWithTheRest() {
        ActionRegistry registry = new ActionRegistry();
        // A built-in prefix is refused, and so is 'shop'.
        assertThrows(IllegalArgumentException.class, () -> registry.register("open:", (player, rest) -> { }));
        assertThrows(IllegalArgumentException.class, () -> registry.register("shop", (player, rest) -> { }));
        List<String> runs = new ArrayList<>();
        registry.register("shop:", (player, rest) -> runs.add("shop " + rest));
        registry.register("shop:buy:", (player, rest) -> runs.add("buy " + rest));
        // 'shop:' was registered first and matches, so it runs with rest 'buy:sword' and
        // 'shop:buy:' never runs. run returns false when no prefix matches.
        assertTrue(registry.run("shop:buy:sword", null));
        assertFalse(registry.run("bank:open", null));
        assertEquals(List.of("shop buy:sword"), runs);
    }
}
