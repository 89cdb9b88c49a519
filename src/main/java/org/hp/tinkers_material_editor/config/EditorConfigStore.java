package org.hp.tinkers_material_editor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Reads and writes the ledger: one JSON file per material under
 * {@code config/tinkers_material_editor/<namespace>/<path>.json}.
 *
 * <p>The file holds the material id and every non-empty part of its override, so the preview
 * shows exactly what Save writes and a saved file loads back to the same JSON.</p>
 */
public final class EditorConfigStore {

    /** Null stat groups must survive the round trip: they remove a base group in the pack. */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();

    private static final Logger LOGGER = LogUtils.getLogger();

    private EditorConfigStore() {}

    public static Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("tinkers_material_editor");
    }

    /** {@code <dir>/<ns>/<path>.json}; a path with "/" becomes subfolders. Throws on an invalid id. */
    public static Path materialFile(Path dir, String id) {
        ResourceLocation location = new ResourceLocation(id);
        return dir.resolve(location.m_135827_()).resolve(location.m_135815_() + ".json");
    }

    /**
     * Loads every ledger file. A file that can't be read, isn't a JSON object or sits at a path
     * that is no material id is put into {@code broken} with the reason and skipped, so the rest
     * of the ledger still loads. A missing directory is an empty ledger.
     */
    public static EditorConfig loadLenient(Map<Path, String> broken) {
        EditorConfig config = new EditorConfig();
        Path dir = getConfigDirectory();
        if (!Files.isDirectory(dir)) return config;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(file -> file.toString().endsWith(".json") && Files.isRegularFile(file)).sorted().toList();
        } catch (IOException | UncheckedIOException exception) {
            broken.put(dir, String.valueOf(exception.getMessage()));
            return config;
        }
        for (Path file : files) {
            try {
                // The id comes from the path: "<ns>/<a>/<b>.json" is "<ns>:<a>/<b>". A file
                // straight in the directory has no namespace and fails here.
                String relative = dir.relativize(file).toString().replace('\\', '/');
                int slash = relative.indexOf('/');
                String id = new ResourceLocation(relative.substring(0, Math.max(0, slash)),
                        relative.substring(slash + 1, relative.length() - ".json".length())).toString();
                JsonElement root = JsonParser.parseString(Files.readString(file));
                if (!root.isJsonObject()) throw new JsonParseException("not a JSON object");
                config.putMaterial(id, fromJson(root.getAsJsonObject()));
            } catch (IOException | RuntimeException exception) {
                LOGGER.warn("Skipping broken material override {}: {}", file, exception.getMessage());
                broken.put(file, String.valueOf(exception.getMessage()));
            }
        }
        return config;
    }

    public static void saveMaterial(String id, MaterialOverride override) throws IOException {
        Path file = materialFile(getConfigDirectory(), id);
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(toJson(id, override)));
    }

    /** Deletes the material's file if there is one. */
    public static void deleteMaterial(String id) throws IOException {
        Files.deleteIfExists(materialFile(getConfigDirectory(), id));
    }

    /** The ledger file's content; empty parts are left out. */
    public static JsonObject toJson(String id, MaterialOverride override) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        put(json, "definition", override.getDefinition());
        put(json, "stats", override.getStats());
        put(json, "traits", override.getTraits());
        put(json, "appearance", override.getAppearance());
        put(json, "input", override.getMaterialInput());
        put(json, "fluid", override.getMaterialFluid());
        if (!override.getTags().isEmpty()) json.add("tags", override.getTags().deepCopy());
        return json;
    }

    private static void put(JsonObject json, String key, JsonObject part) {
        if (part.size() > 0) json.add(key, part.deepCopy());
    }

    private static MaterialOverride fromJson(JsonObject json) {
        MaterialOverride override = new MaterialOverride(part(json, "definition"), part(json, "stats"), part(json, "traits"));
        override.setAppearance(part(json, "appearance"));
        override.setMaterialInput(part(json, "input"));
        override.setMaterialFluid(part(json, "fluid"));
        JsonElement tags = json.get("tags");
        if (tags != null && !tags.isJsonArray()) throw new JsonParseException("tags is not an array");
        override.setTags(tags == null ? null : tags.getAsJsonArray());
        return override;
    }

    /** A part of the wrong shape fails the file rather than being dropped on the next save. */
    private static JsonObject part(JsonObject json, String key) {
        JsonElement part = json.get(key);
        if (part != null && !part.isJsonObject()) throw new JsonParseException(key + " is not an object");
        return part == null ? null : part.getAsJsonObject();
    }
}
