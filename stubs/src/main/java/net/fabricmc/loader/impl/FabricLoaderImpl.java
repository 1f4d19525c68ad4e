// Stand-in for Fabric Loader's implementation: reads every fabric.mod.json on the class path with Gson.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    /** One mod: its container, metadata and version in one. */
    private record Mod(String id, String version, JsonObject json) implements ModContainer, ModMetadata, Version {
        public ModMetadata getMetadata() {
            return this;
        }

        public Version getVersion() {
            return this;
        }

        public String getFriendlyString() {
            return version;
        }
    }

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(classLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    // A mod id found again keeps the first file on the class path, and a missing
                    // version reads as "0"; Fabric Loader stops with an error in both cases.
                    mods.putIfAbsent(id, new Mod(id, json.has("version") ? json.get("version").getAsString() : "0", json));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : FabricLoaderImpl.class.getClassLoader();
    }

    private static List<JsonElement> array(JsonObject json, String key) {
        return json != null && json.get(key) instanceof JsonElement e && e.isJsonArray() ? e.getAsJsonArray().asList() : List.of();
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", System.getProperty("user.dir"))).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only ids named in some fabric.mod.json are known here, so built-in ids such as minecraft
        // and java are absent, unlike Fabric Loader, which always provides them.
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods.values()) {
            for (JsonElement entry : array(mod.json.getAsJsonObject("entrypoints"), key)) {
                // Any "adapter" key is ignored and each value must name a class with an accessible
                // no-argument constructor, so Fabric Loader's Class::member references fail here.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    result.add(type.cast(Class.forName(name, true, classLoader()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Cannot create entrypoint '" + key + "' " + name + " of mod " + mod.id, e);
                }
            }
        }
        return result;
    }

    /** The mixin config file names every mod lists under "mixins" (plain or {"config": ...} form), for the agent. */
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (Mod mod : mods.values())
            for (JsonElement entry : array(mod.json, "mixins"))
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
        return configs;
    }
}
