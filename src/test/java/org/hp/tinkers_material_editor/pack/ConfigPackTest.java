/*
 * Saves two material overrides to the editor's config folder, then gets the generated data and
 * resource packs through the same pack-finder hook the game uses and lists every file written
 * under the pack folder. The exact file set is asserted, so any part left unset must produce no
 * file. The contents of the tag, material recipe, casting and melting files are checked too. Last
 * come the client side's material file and the language file, written for a temporarily switched
 * active language.
 */
package org.hp.tinkers_material_editor.pack;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import org.hp.tinkers_material_editor.config.EditorConfig;
import org.hp.tinkers_material_editor.config.EditorConfigStore;
import org.hp.tinkers_material_editor.config.MaterialOverride;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigPackTest {
    @TempDir Path dir;

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // Scans the pack as the game does; returns the written files by path
    private Set<String> scan(PackType type) throws Exception {
        List<RepositorySource> sources = new ArrayList<>();
        ConfigPack.addPackFinders(new AddPackFindersEvent(type, sources));
        List<Pack> packs = new ArrayList<>();
        // Runs the first registered source and collects its packs. The id check confirms it is the
        // editor's config pack before the folder is walked.
        sources.get(0).m_7686_(packs::add);
        assertEquals("tinkers_material_editor:config", packs.get(0).m_10446_());
        Path root = root(type);
        try (var walk = Files.walk(root)) {
            // Separators are turned into slashes so the expected paths match on any file system.
            return walk.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/')).collect(Collectors.toSet());
        }
    }

    /**
     * Data files go under tinkers_material_editor/data in the game folder and client files under
     * tinkers_material_editor/resources.
     */
    private Path root(PackType type) {
        return dir.resolve("tinkers_material_editor/" + (type == PackType.SERVER_DATA ? "data" : "resources"));
    }

    private JsonElement read(PackType type, String file) throws Exception {
        return JsonParser.parseString(Files.readString(root(type).resolve(file)));
    }

    // The pack's rules: files only for set parts, composite input, melting when on, tags across materials, lang of the active language
    @Test
    void writesLedgerAsPacks() throws Exception {
        FMLPaths.setGameDir(dir);
        // bronze has a definition but no stats or traits, so only a definition file is expected
        // for its material data.
        MaterialOverride bronze = new MaterialOverride(json("{\"tier\":2,\"craftable\":true}"), null, null);
        bronze.setAppearance(json("{\"name\":\"Bronze\"}"));
        bronze.setMaterialInput(json("{\"ingredient\":{\"item\":\"minecraft:iron_ingot\"},\"needed\":2}"));
        // Melting is off, so bronze's fluid yields a casting recipe with the composite as input
        // but no melting recipe.
        bronze.setMaterialFluid(json("{\"fluid\":{\"fluid\":\"tconstruct:molten_iron\",\"amount\":90},\"temperature\":700,\"composite\":\"tconstruct:wood\",\"melting\":false}"));
        bronze.getTags().add("tconstruct:metal");
        // steel has stats and a color but no name, so it gets a stats file and a client material
        // file but no language entry.
        MaterialOverride steel = new MaterialOverride(null, json("{\"stats\":{\"tconstruct:head\":{\"durability\":5}}}"), null);
        steel.setAppearance(json("{\"render\":{\"color\":\"ff8899aa\"}}"));
        steel.setMaterialFluid(json("{\"fluid\":{\"fluid\":\"tconstruct:molten_iron\",\"amount\":90},\"temperature\":900,\"melting\":true}"));
        steel.getTags().add("tconstruct:metal");
        EditorConfigStore.saveMaterial("tconstruct:bronze", bronze);
        EditorConfigStore.saveMaterial("tconstruct:alloy/steel", steel);
        String recipes = "data/tinkers_material_editor/recipes/";
        // No traits files, no material recipe for steel since it has no input, and no melting
        // recipe for bronze.
        assertEquals(Set.of("pack.mcmeta", "data/tconstruct/tinkering/materials/definition/bronze.json", "data/tconstruct/tinkering/materials/stats/alloy/steel.json",
                "data/tconstruct/tinkering/tags/materials/metal.json", recipes + "material/tconstruct/bronze.json", recipes + "casting/tconstruct/bronze.json",
                recipes + "casting/tconstruct/alloy/steel.json", recipes + "melting/tconstruct/alloy/steel.json"), scan(PackType.SERVER_DATA));
        // Both materials share tconstruct:metal, so one tag file lists both, steel first although
        // bronze was saved first. replace false keeps other packs' entries for the tag.
        assertEquals(json("{\"replace\":false,\"values\":[\"tconstruct:alloy/steel\",\"tconstruct:bronze\"]}"), read(PackType.SERVER_DATA, "data/tconstruct/tinkering/tags/materials/metal.json"));
        // value was never set for bronze and is written as 1, needed 2 is copied as given, and
        // material names the owner.
        assertEquals(json("{\"type\":\"tconstruct:material\",\"ingredient\":{\"item\":\"minecraft:iron_ingot\"},\"value\":1,\"needed\":2,\"material\":\"tconstruct:bronze\"}"),
                read(PackType.SERVER_DATA, recipes + "material/tconstruct/bronze.json"));
        // The casting recipe takes the fluid and temperature from the form and uses the composite
        // material as its input.
        assertEquals(json("{\"type\":\"tconstruct:material_fluid\",\"fluid\":{\"fluid\":\"tconstruct:molten_iron\",\"amount\":90},\"temperature\":700,\"output\":\"tconstruct:bronze\",\"input\":\"tconstruct:wood\"}"),
                read(PackType.SERVER_DATA, recipes + "casting/tconstruct/bronze.json"));
        // The melting recipe has the material as input and the form's fluid as its result.
        assertEquals(json("{\"type\":\"tconstruct:material_melting\",\"input\":\"tconstruct:alloy/steel\",\"temperature\":900,\"result\":{\"fluid\":\"tconstruct:molten_iron\",\"amount\":90}}"),
                read(PackType.SERVER_DATA, recipes + "melting/tconstruct/alloy/steel.json"));

        // The active language decides which lang file is written. It is reset in finally so later
        // code sees en_us again.
        EditorConfig.setActiveLanguage("de_de");
        try {
            // Only steel has a render part, so only it gets a client material file.
            assertEquals(Set.of("pack.mcmeta", "assets/tconstruct/tinkering/materials/alloy/steel.json", "assets/tinkers_material_editor/lang/de_de.json"), scan(PackType.CLIENT_RESOURCES));
            // Only bronze has a name, giving one key of the form material.<namespace>.<path>.
            assertEquals(json("{\"material.tconstruct.bronze\":\"Bronze\"}"), read(PackType.CLIENT_RESOURCES, "assets/tinkers_material_editor/lang/de_de.json"));
        } finally {
            EditorConfig.setActiveLanguage("en_us");
        }
    }
}
