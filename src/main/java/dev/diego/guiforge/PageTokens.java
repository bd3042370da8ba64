/*
 * Maps a 0-based page index and page count to 1-based token strings, clamping prevPage and
 * nextPage to the first and last page.
 */
package dev.diego.guiforge;

import java.util.Map;
import java.util.Set;

/** The {@code {page}/{pages}/{prevPage}/{nextPage}} token set, 1-based. */
final class PageTokens {

    static final Set<String> NAMES = Set.of("page", "pages", "prevPage", "nextPage");

    private PageTokens() {
    }

    static Map<String, String> of(int page, int pages) {
        // Page 2 of 3 gives page 3, prevPage 2, nextPage 3.
        return Map.of(
                "page", String.valueOf(page + 1),
                "pages", String.valueOf(pages),
                "prevPage", String.valueOf(Math.max(1, page)),
                "nextPage", String.valueOf(Math.min(pages, page + 2)));
    }
}
