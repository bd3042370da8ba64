package dev.diego.guiforge.format;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accepts a full textures.minecraft.net URL or just the texture hash. */
public final class SkinTexture {

    /**
     * Matched against lowercased input, so uppercase hashes are accepted; length up to 64 hex
     * digits.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{1,64}");
    private static final Pattern URL = Pattern.compile(
            "^https?://textures\\.minecraft\\.net/texture/([0-9a-fA-F]{1,64})/?$");

    private SkinTexture() {
    }

    /** The normalized texture hash for a skin URL or hash string. */
    public static String hashOf(String value) {
        // Null and blank both fall through to the error, since an empty string fails the HASH
        // pattern.
        String trimmed = value == null ? "" : value.trim();
        Matcher url = URL.matcher(trimmed);
        if (url.matches()) {
            // URL hashes are lowercased too, so a URL and a bare hash yield the same value.
            return url.group(1).toLowerCase(Locale.ROOT);
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (HASH.matcher(lower).matches()) {
            return lower;
        }
        throw new IllegalArgumentException("'" + value + "' is not a skin hash or " +
                "textures.minecraft.net URL");
    }

    /** The canonical texture URL for a hash. */
    public static String urlOf(String hash) {
        // Expects an already normalized hash; no validation happens here.
        return "http://textures.minecraft.net/texture/" + hash;
    }
}
