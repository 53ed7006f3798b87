// Sustituto (stand-in) de la API de Bukkit, no la real: solo lo que llama el plug-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    /**
     * Keys are looked up whole, so unlike Bukkit a dotted path never reaches nested sections.
     */
    private Map<String, Object> values;

    public FileConfiguration(File file) {
        try {
            values = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (values == null) {
            values = Map.of();
        }
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }
}
