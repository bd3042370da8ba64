package dev.diego.guiforge;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed sound reference: {@code key[:volume:pitch]}. The key accepts vanilla
 * names (defaulted to the {@code minecraft:} namespace) as well as namespaced keys.
 */
record SoundSpec(String key, float volume, float pitch) {

    /**
     * Reluctant key group lets an optional trailing ":volume:pitch" pair split off; a single
     * trailing number stays part of the key.
     */
    private static final Pattern SPEC = Pattern.compile("(.+?)(?::(\\d+(?:\\.\\d+)?):(\\d+(?:\\.\\d+)?))?");
    private static final Pattern KEY = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    static Optional<SoundSpec> parse(String spec) {
        Matcher m = SPEC.matcher(spec);
        if (!m.matches()) {
            return Optional.empty();
        }
        String name = m.group(1);
        // A bare name like ui.button.click becomes minecraft:ui.button.click before validation.
        String key = name.contains(":") ? name : "minecraft:" + name;
        if (!KEY.matcher(key).matches()) {
            return Optional.empty();
        }
        float volume = m.group(2) == null ? 1f : Math.max(0f, Float.parseFloat(m.group(2)));
        // Pitch is clamped to 0.5..2; volume only has a lower bound of 0. Example: "x:3:5" gives
        // volume 3, pitch 2.
        float pitch = m.group(3) == null ? 1f : Math.clamp(Float.parseFloat(m.group(3)), 0.5f, 2f);
        return Optional.of(new SoundSpec(key, volume, pitch));
    }
}
