// Stand-in for Minecraft's Text (class_2561): literal or translatable text; translations come from
// the en_us.json lang files of the minecraft and grassiergrass namespaces on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    private static Map<String, String> language;
    private final String text;
    private final boolean translatable;

    protected class_2561(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static class_5250 method_43470(String text) {
        return new class_5250(text, false);
    }

    public static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }

    public static class_5250 method_43473() {
        return new class_5250("", false);
    }

    public String getString() {
        return translatable ? language().getOrDefault(text, text) : text;
    }

    /**
     * Loaded once and kept; Minecraft swaps its language by the chosen locale on resource reload,
     * which this never does.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String namespace : new String[] {"minecraft", "grassiergrass"}) {
                try (InputStream in = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    language.putAll(new Gson().<Map<String, String>>fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
