package org.hp.tinkers_material_editor.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.hp.tinkers_material_editor.config.MaterialOverride;

/**
 * Reads a material's records straight from the resource-pack stack.
 *
 * <p>Definition files are "highest pack visible" files. Stat and trait files are folded across
 * every pack in the stack, from low to high priority.</p>
 *
 * <p>In base mode our own config pack is excluded from the stack first, so the result reflects
 * only the other packs.</p>
 */
public final class MaterialDataLoader {

    /** Our editor's pack; excluded from the stack in base mode. */
    private static final String CONFIG_PACK_PREFIX = "tinkers_material_editor:config";

    private MaterialDataLoader() {}

    /** Reads the full stack, including the editor's config pack. */
    public static MaterialOverride load(ResourceManager rm, ResourceLocation materialId) throws IOException {
        return loadInternal(rm, materialId, false);
    }

    /** Reads the stack without the editor's config pack. */
    public static MaterialOverride loadBase(ResourceManager rm, ResourceLocation materialId) throws IOException {
        return loadInternal(rm, materialId, true);
    }

    private static MaterialOverride loadInternal(ResourceManager rm, ResourceLocation materialId,
                                                 boolean baseMode) throws IOException {
        JsonObject definition = readHighest(rm, path(materialId, "definition"), baseMode);
        JsonObject stat = mergeStats(rm, path(materialId, "stats"), baseMode);
        // Trait merge folds from every pack; higher-priority packs win per perStat key.
        JsonObject traits = mergeTraits(rm, path(materialId, "traits"), baseMode);
        return new MaterialOverride(definition, stat, traits);
    }

    /** Stack for this file, with our config pack filtered out in base mode. */
    private static List<Resource> filteredStack(ResourceManager rm, ResourceLocation loc, boolean baseMode) {
        List<Resource> stack = rm.m_213829_(loc);
        if (!baseMode) return stack;
        return stack.stream()
                .filter(r -> {
                    String source = r.m_215506_();
                    // Resources with no source are kept, and every source starting with the prefix
                    // is dropped.
                    return source == null || !source.startsWith(CONFIG_PACK_PREFIX);
                })
                .toList();
    }

    /** Last (highest-priority) visible resource wins; empty object when nothing exists. */
    private static JsonObject readHighest(ResourceManager rm, ResourceLocation loc, boolean baseMode) throws IOException {
        List<Resource> stack = filteredStack(rm, loc, baseMode);
        if (stack.isEmpty()) return new JsonObject();
        Resource top = stack.get(stack.size() - 1);
        try (Reader reader = top.m_215508_()) {
            JsonElement element = JsonParser.parseReader(reader);
            // A non-object root counts as no definition. Malformed JSON makes the Gson parser
            // throw, which aborts the whole load.
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
    }

    /**
     * Fold every pack's stats from low to high priority: object entries merge per field,
     * other entries replace, and null entries remove the key.
     */
    private static JsonObject mergeStats(ResourceManager rm, ResourceLocation loc, boolean baseMode) throws IOException {
        JsonObject result = new JsonObject();
        for (Resource resource : filteredStack(rm, loc, baseMode)) {
            try (Reader reader = resource.m_215508_()) {
                JsonElement element = JsonParser.parseReader(reader);
                // Files whose root is not an object, or that lack a "stats" object, are skipped
                // without affecting the fold.
                if (!element.isJsonObject()) continue;
                JsonElement incoming = element.getAsJsonObject().get("stats");
                if (incoming == null || !incoming.isJsonObject()) continue;

                // The same stats object is reused and re-added each pass, so later packs mutate
                // the accumulated result in place. When no pack has a "stats" object, the result
                // stays empty.
                JsonObject stats = result.has("stats") && result.get("stats").isJsonObject()
                        ? result.getAsJsonObject("stats")
                        : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : incoming.getAsJsonObject().entrySet()) {
                    // A null entry removes whatever lower-priority packs set for that key.
                    if (entry.getValue().isJsonNull()) {
                        stats.remove(entry.getKey());
                        continue;
                    }
                    // Bag-level merge: per-field replace.
                    JsonElement existing = stats.get(entry.getKey());
                    // Merging goes only one level deep. Fields replace whole, so lower
                    // {"durability":100,"attack":2} under higher {"durability":150} gives
                    // {"durability":150,"attack":2}. A null field is stored as a JSON null rather
                    // than removed.
                    if (existing != null && existing.isJsonObject() && entry.getValue().isJsonObject()) {
                        for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet()) {
                            existing.getAsJsonObject().add(field.getKey(), field.getValue().deepCopy());
                        }
                    } else {
                        stats.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
                result.add("stats", stats);
            }
        }
        return result;
    }

    /**
     * Fold every pack's trait files: perStat assignments merge per key (later pack wins),
     * the default array is replaced as a whole by the latest pack that has one.
     */
    private static JsonObject mergeTraits(ResourceManager rm, ResourceLocation loc, boolean baseMode) throws IOException {
        JsonObject result = new JsonObject();
        JsonObject perStat = new JsonObject();
        for (Resource resource : filteredStack(rm, loc, baseMode)) {
            try (Reader reader = resource.m_215508_()) {
                JsonElement element = JsonParser.parseReader(reader);
                if (!element.isJsonObject()) continue;
                JsonObject file = element.getAsJsonObject();
                // "default" is taken whole from the latest pack that has an array, never
                // concatenated. Packs without one keep the earlier value.
                if (file.has("default") && file.get("default").isJsonArray()) {
                    result.add("default", file.get("default").deepCopy());
                }
                JsonElement incoming = file.get("perStat");
                if (incoming != null && incoming.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : incoming.getAsJsonObject().entrySet()) {
                        // perStat keys only replace, so a null value is stored as a JSON null and
                        // nothing can remove a lower pack's key.
                        perStat.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
            }
        }
        // When no pack gives perStat assignments, the key is left out rather than written as an
        // empty object.
        if (perStat.size() > 0) result.add("perStat", perStat);
        return result;
    }

    private static ResourceLocation path(ResourceLocation materialId, String category) {
        // With category "stats" and id path "iron", this gives the path
        // "tinkering/materials/stats/iron.json".
        return ResourceLocation.fromNamespaceAndPath(materialId.m_135827_(),
                "tinkering/materials/" + category + "/" + materialId.m_135815_() + ".json");
    }
}
