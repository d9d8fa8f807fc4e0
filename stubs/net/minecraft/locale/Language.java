// Stand-in for Minecraft 26.x Language: the en_us table. It holds a few vanilla keys, English
// names of vanilla blocks, items and entities made from their ids, and every
// assets/<mod id>/lang/en_us.json found on the class path (mod ids come from fabric.mod.json).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    /** The vanilla keys that the mod's screens and messages name. */
    private static final Map<String, String> VANILLA = Map.of(
            "options.on", "ON",
            "options.off", "OFF",
            "gui.done", "Done",
            "gui.cancel", "Cancel",
            "gui.back", "Back",
            "gui.yes", "Yes",
            "gui.no", "No",
            "gui.narrate.button", "%s button");

    private static final Pattern REGISTRY_KEY = Pattern.compile("(?:block|item|entity)\\.minecraft\\.([a-z0-9_]+)");

    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        String value = table.get(key);
        if (value != null) return value;
        String name = vanillaName(key);
        return name != null ? name : fallback;
    }

    /**
     * The vanilla English name of a block, item or entity key, which is its id in title case:
     * "block.minecraft.deepslate_iron_ore" reads "Deepslate Iron Ore". Null for other keys.
     */
    private static String vanillaName(String key) {
        // Names are built from the id here, while the game reads them from its own en_us.json,
        // whose English names need not match the title-cased id.
        Matcher matcher = REGISTRY_KEY.matcher(key);
        if (!matcher.matches()) return null;
        StringBuilder name = new StringBuilder();
        for (String word : matcher.group(1).split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>(VANILLA);
        ClassLoader loader = Language.class.getClassLoader();
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod = read(url);
                if (mod != null && mod.has("id")) namespaces.add(mod.get("id").getAsString());
            }
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    JsonObject lang = read(url);
                    if (lang == null) continue;
                    for (Map.Entry<String, JsonElement> entry : lang.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) table.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[Language] could not list resources: " + e);
        }
        return table;
    }

    private static JsonObject read(URL url) {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            System.err.println("[Language] could not read " + url + ": " + e);
            return null;
        }
    }
}
