package dev.diego.guiforge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads a translation file per language from the plugin jar ({@code basePath_lang.yml}, e.g.
 * {@code lang/gui_en.yml}) and serves its string values by their YAML paths. Missing keys fall
 * back to the fallback language.
 */
public final class LangFiles {

    private LangFiles() {
    }

    /**
     * @param basePath resource path prefix, e.g. {@code "lang/gui"}
     * @param fallbackLanguage code used when a key is missing in the viewer's own language
     */
    public static Translator load(JavaPlugin plugin, String basePath, String fallbackLanguage) {
        // Tables are cached per language code on first use and never reloaded, so edits to the
        // jar's files need a new Translator. Concurrent map because viewers may translate from
        // several threads.
        Map<String, Map<String, String>> tables = new ConcurrentHashMap<>();
        return (viewer, key) -> {
            String language = viewer.locale().getLanguage();
            Optional<String> hit = lookup(plugin, basePath, tables, language, key);
            // Skip the second lookup when the viewer already speaks the fallback language; its
            // table was just consulted.
            if (hit.isEmpty() && !fallbackLanguage.equals(language)) {
                hit = lookup(plugin, basePath, tables, fallbackLanguage, key);
            }
            return hit;
        };
    }

    private static Optional<String> lookup(JavaPlugin plugin, String basePath,
                                           Map<String, Map<String, String>> tables, String language, String key) {
        // A missing or unreadable file caches an empty map, so the jar is probed only once per
        // language.
        Map<String, String> table = tables.computeIfAbsent(language, lang -> read(plugin, basePath + "_" + lang + ".yml"));
        return Optional.ofNullable(table.get(key));
    }

    /**
     * Keys are full dotted YAML paths (getKeys(true)); section nodes and non-string values such as
     * lists or numbers are left out.
     */
    private static Map<String, String> read(JavaPlugin plugin, String path) {
        try (InputStream in = plugin.getResource(path)) {
            if (in == null) {
                return Map.of();
            }
            // Read as UTF-8 explicitly so non-ASCII translations do not depend on the platform
            // charset.
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> table = new HashMap<>();
            for (String key : yaml.getKeys(true)) {
                if (yaml.isString(key)) {
                    table.put(key, yaml.getString(key));
                }
            }
            return table;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read language file " + path + ": " + e.getMessage());
            return Map.of();
        }
    }
}
