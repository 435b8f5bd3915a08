// Stand-in for the game's Language: en_us lines from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private Language() {
    }

    private static final Map<String, String> LINES = new ConcurrentHashMap<>();

    /** Adds a namespace's en_us lines; the loader calls this for each mod it loads. */
    public static void load(String namespace) {
        String file = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(line -> LINES.put(line.getKey(), line.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The line for a key, or the key itself where no line has it. */
    public static String get(String key) {
        return LINES.getOrDefault(key, key);
    }
}
