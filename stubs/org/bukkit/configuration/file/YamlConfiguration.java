// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/** A YAML document read by SnakeYAML, its values kept under dotted paths ({@code gui.next}). */
public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Non-map YAML yields an empty config; Bukkit does too but logs an error.
        if (new Yaml().load(reader) instanceof Map<?, ?> root) {
            config.flatten("", root);
        }
        return config;
    }

    private void flatten(String prefix, Map<?, ?> section) {
        section.forEach((key, value) -> {
            String path = prefix + key;
            values.put(path, value);
            if (value instanceof Map<?, ?> child) {
                flatten(path + ".", child);
            }
        });
    }

    /** Every path, sections included, when deep; else the top-level keys. */
    public Set<String> getKeys(boolean deep) {
        return values.keySet().stream()
                .filter(path -> deep || !path.contains("."))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public boolean isString(String path) {
        return values.get(path) instanceof String;
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }
}
