// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path (id, version, custom
// values, entrypoints) and reports `minecraft` with the stand-in game's version. Other mods
// (Sodium, Iris, ...) count as loaded only when the start names them through addMod.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    public static final String MINECRAFT_VERSION = "26.1";
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        addMod("minecraft", MINECRAFT_VERSION);
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    read(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Called once by the start, before any mod code runs. */
    public static FabricLoader start(Path gameDir) {
        instance = new FabricLoader(gameDir);
        return instance;
    }

    public static FabricLoader getInstance() {
        if (instance == null) start(Path.of("run").toAbsolutePath());
        return instance;
    }

    private void read(JsonObject json) {
        String id = json.get("id").getAsString();
        Map<String, CustomValue> custom = new LinkedHashMap<>();
        if (json.has("custom")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("custom").entrySet()) {
                custom.put(entry.getKey(), new CustomValue(entry.getValue()));
            }
        }
        mods.put(id, new ModContainer(new ModMetadata(id, Version.parse(json.get("version").getAsString()), custom)));
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                for (JsonElement value : entry.getValue().getAsJsonArray()) {
                    // Only plain class-name strings work here. Fabric Loader also accepts entries
                    // given as objects with an adapter and a value, which fail at getAsString in
                    // this stub.
                    entrypoints.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(value.getAsString());
                }
            }
        }
    }

    /** Marks another mod as installed, with the given version. */
    public void addMod(String id, String version) {
        mods.put(id, new ModContainer(new ModMetadata(id, Version.parse(version), Map.of())));
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Instantiates every class named under the entrypoint key, as the loader does. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                // Only a no-argument constructor works here, and failures become
                // IllegalStateException. Fabric Loader also resolves Class::field and
                // Class::method references and wraps failures in EntrypointException.
                result.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return result;
    }

    public EnvType getEnvironmentType() {
        // Fixed to CLIENT here, while the real loader reports the side it runs on.
        return EnvType.CLIENT;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
