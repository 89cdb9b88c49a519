/*
 * Offers the ledger to the game as a generated pack, one source for server data and one for client
 * resources, and rebuilds its folder on every scan. The scan loads the ledger, builds every output
 * file as a path-to-JSON map in memory, then deletes the old folder and writes the map out. Data
 * scans emit the three Tinkers material documents, tag files and up to three recipes per material;
 * resource scans emit render files and one lang file.
 */
package org.hp.tinkers_material_editor.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.hp.tinkers_material_editor.config.EditorConfig;
import org.hp.tinkers_material_editor.config.EditorConfigStore;
import org.hp.tinkers_material_editor.config.MaterialOverride;

import org.slf4j.Logger;

/**
 * The ledger as a data pack (material files, tags, recipes) or a resource pack (render info and
 * names). Each scan rebuilds the folder from the ledger on disk, so "Save + reload" only has to
 * rescan the packs.
 *
 * <p>The pack id starts with the prefix {@code MaterialDataLoader} drops in base mode.</p>
 */
public final class ConfigPack implements RepositorySource {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Names the folder under the game directory, prefixes the pack id and is the namespace for
     * recipes and the lang file.
     */
    private static final String MOD_ID = "tinkers_material_editor";

    private final PackType type;

    private ConfigPack(PackType type) {
        this.type = type;
    }

    /** Mod bus listener: one source for the server's data and one for the client's resources. */
    public static void addPackFinders(AddPackFindersEvent event) {
        event.addRepositorySource(new ConfigPack(event.getPackType()));
    }

    @Override
    public void m_7686_(Consumer<Pack> onLoad) {
        boolean data = type == PackType.SERVER_DATA;
        Path folder = FMLPaths.GAMEDIR.get().resolve(MOD_ID).resolve(data ? "data" : "resources");
        Map<String, JsonObject> files = new LinkedHashMap<>();
        JsonObject meta = new JsonObject();
        meta.addProperty("pack_format", 15);
        meta.addProperty("description", "Tinkers' Material Editor: edited materials");
        files.put("pack.mcmeta", wrap("pack", meta));
        JsonObject lang = new JsonObject();
        // Broken ledger files go into a throwaway map; loadLenient has logged them and they simply
        // contribute no files.
        EditorConfig config = EditorConfigStore.loadLenient(new LinkedHashMap<>());
        try {
            // Every file is built before anything is deleted, so a material that throws here, such
            // as one with a malformed id, aborts the scan with the previous folder intact. Entries
            // follow loadLenient's sorted file order, which also fixes the order of ids inside
            // shared tag files.
            for (Map.Entry<String, MaterialOverride> entry : config.getMaterials().entrySet()) {
                if (data) addData(files, entry.getKey(), entry.getValue());
                else addResources(files, lang, entry.getKey(), entry.getValue());
            }
            // The lang file is written only when some override set a name, and all names go into
            // this mod's namespace under the language EditorConfig holds at scan time, such as
            // en_us.
            if (lang.size() > 0) files.put("assets/" + MOD_ID + "/lang/" + EditorConfig.getActiveLanguage() + ".json", lang);
            // Start clean, so a removed override leaves no file behind.
            if (Files.exists(folder)) {
                try (Stream<Path> walk = Files.walk(folder)) {
                    // Reverse order lists children before their parent, so each directory is
                    // already empty when it is deleted; the folder itself goes last.
                    for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
                }
            }
            for (Map.Entry<String, JsonObject> file : files.entrySet()) {
                Path target = folder.resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.writeString(target, EditorConfigStore.GSON.toJson(file.getValue()));
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not write the config pack in {}", folder, exception);
            return;
        }
        // Pack.Position.TOP places the pack above the others so its files take precedence over the
        // same paths in lower packs.
        Pack pack = Pack.m_245429_(MOD_ID + ":config", Component.m_237113_("Tinkers' Material Editor"), true,
                id -> new PathPackResources(id, folder, true), type, Pack.Position.TOP, PackSource.f_10528_);
        if (pack != null) onLoad.accept(pack);
    }

    private static void addData(Map<String, JsonObject> files, String id, MaterialOverride override) {
        // A malformed id throws here, which the scan's catch turns into no pack at all, not just a
        // missing material.
        ResourceLocation location = new ResourceLocation(id);
        String ns = location.m_135827_(), path = location.m_135815_();
        // Example: tconstruct:iron writes
        // data/tconstruct/tinkering/materials/definition/iron.json, and likewise under stats and
        // traits; empty parts write nothing.
        part(files, "data/" + ns + "/tinkering/materials/definition/" + path + ".json", override.getDefinition());
        part(files, "data/" + ns + "/tinkering/materials/stats/" + path + ".json", override.getStats());
        part(files, "data/" + ns + "/tinkering/materials/traits/" + path + ".json", override.getTraits());
        // A tag file gathers every material that names the tag.
        for (JsonElement tagName : override.getTags()) {
            ResourceLocation tag = new ResourceLocation(tagName.getAsString());
            // The first material naming a tag creates its file with replace false, so the tag adds
            // to existing ones; later materials append their ids to the same values array.
            // Example: tconstruct:nether goes to
            // data/tconstruct/tinkering/tags/materials/nether.json.
            files.computeIfAbsent("data/" + tag.m_135827_() + "/tinkering/tags/materials/" + tag.m_135815_() + ".json", key -> {
                JsonObject file = new JsonObject();
                file.addProperty("replace", false);
                file.add("values", new JsonArray());
                return file;
            }).getAsJsonArray("values").add(id);
        }
        // Recipes live under our own namespace, one folder per kind and the material's id below.
        String recipes = "data/" + MOD_ID + "/recipes/%s/" + ns + "/" + path + ".json";
        // Example: tconstruct:iron gets
        // data/tinkers_material_editor/recipes/material/tconstruct/iron.json, with casting and
        // melting in sibling folders.
        JsonObject input = override.getMaterialInput();
        // Only the ingredient makes the recipe exist; value and needed default to 1 when the input
        // leaves them out.
        if (input.has("ingredient")) {
            JsonObject recipe = recipe("tconstruct:material", "ingredient", input.get("ingredient"));
            recipe.add("value", input.has("value") ? input.get("value").deepCopy() : new JsonPrimitive(1));
            recipe.add("needed", input.has("needed") ? input.get("needed").deepCopy() : new JsonPrimitive(1));
            recipe.addProperty("material", id);
            copy(input, "leftover", recipe, "leftover");
            files.put(recipes.formatted("material"), recipe);
        }
        JsonObject fluid = override.getMaterialFluid();
        // Casting needs a fluid stack; temperature and composite are copied only when set.
        if (fluid.has("fluid")) {
            JsonObject recipe = recipe("tconstruct:material_fluid", "fluid", fluid.get("fluid"));
            copy(fluid, "temperature", recipe, "temperature");
            recipe.addProperty("output", id);
            // With an input material this is composite casting.
            copy(fluid, "composite", recipe, "input");
            files.put(recipes.formatted("casting"), recipe);
        }
        // Melting is checked apart from casting, so melting with no fluid stack writes an empty
        // object as its result.
        if (fluid.has("melting") && fluid.get("melting").getAsBoolean()) {
            JsonObject recipe = recipe("tconstruct:material_melting", "input", new JsonPrimitive(id));
            copy(fluid, "temperature", recipe, "temperature");
            JsonObject result = new JsonObject();
            JsonObject stack = fluid.get("fluid") instanceof JsonObject object ? object : new JsonObject();
            copy(stack, "fluid", result, "fluid");
            copy(stack, "amount", result, "amount");
            recipe.add("result", result);
            files.put(recipes.formatted("melting"), recipe);
        }
    }

    private static void addResources(Map<String, JsonObject> files, JsonObject lang, String id, MaterialOverride override) {
        ResourceLocation location = new ResourceLocation(id);
        JsonObject appearance = override.getAppearance();
        // Example: tconstruct:iron's render part goes to
        // assets/tconstruct/tinkering/materials/iron.json.
        if (appearance.get("render") instanceof JsonObject render) {
            part(files, "assets/" + location.m_135827_() + "/tinkering/materials/" + location.m_135815_() + ".json", render);
        }
        JsonElement name = appearance.get("name");
        // A blank or non-string name adds nothing. Example key: tconstruct:metal/steel becomes
        // material.tconstruct.metal.steel.
        if (name != null && name.isJsonPrimitive() && !name.getAsString().isBlank()) {
            lang.addProperty("material." + id.replace(':', '.').replace('/', '.'), name.getAsString());
        }
    }

    /** An empty part means "not overridden" and writes no file. */
    private static void part(Map<String, JsonObject> files, String path, JsonObject part) {
        if (part.size() > 0) files.put(path, part.deepCopy());
    }

    private static JsonObject recipe(String type, String key, JsonElement value) {
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", type);
        recipe.add(key, value.deepCopy());
        return recipe;
    }

    /** Copies a field only when the source has it, so no null lands in a recipe. */
    private static void copy(JsonObject from, String key, JsonObject to, String as) {
        if (from.has(key)) to.add(as, from.get(key).deepCopy());
    }

    private static JsonObject wrap(String key, JsonObject value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }
}
