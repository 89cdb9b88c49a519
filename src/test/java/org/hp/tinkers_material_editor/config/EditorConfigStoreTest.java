/*
 * Runs the editor's on-disk override store end to end in a temporary game folder. It saves one
 * override with every part filled and checks the file sits at the path derived from the id. It
 * then loads the folder leniently next to two unreadable files, compares the material by its JSON
 * form, and deletes it. The game directory is set first because the store's files land under it.
 */
package org.hp.tinkers_material_editor.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorConfigStoreTest {
    @TempDir Path dir;

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // Ledger rules of Save, open and Remove override: layout, round trip, broken files reported, delete
    @Test
    void savesLoadsReportsBrokenAndDeletes() throws Exception {
        FMLPaths.setGameDir(dir);
        String id = "tconstruct:alloys/bronze";
        MaterialOverride override = new MaterialOverride(json("{\"tier\":2,\"craftable\":true}"),
                json("{\"stats\":{\"tconstruct:head\":{\"durability\":5},\"tconstruct:handle\":null,\"tconstruct:binding\":{}}}"),
                json("{\"default\":[{\"name\":\"tconstruct:magnetic\",\"level\":1}],\"perStat\":{\"tconstruct:head\":[]}}"));
        override.setAppearance(json("{\"name\":\"Bronze\",\"render\":{\"texture\":null,\"color\":\"ffcc8844\"}}"));
        override.setMaterialInput(json("{\"ingredient\":{\"tag\":\"forge:ingots/bronze\"},\"needed\":1,\"value\":1}"));
        override.setMaterialFluid(json("{\"fluid\":{\"fluid\":\"tconstruct:molten_bronze\",\"amount\":90},\"melting\":true}"));
        override.getTags().add("tconstruct:metal");
        EditorConfigStore.saveMaterial(id, override);
        Path file = dir.resolve("config/tinkers_material_editor/tconstruct/alloys/bronze.json");
        // The namespace becomes a folder and each slash in the path a subfolder, so
        // tconstruct:alloys/bronze maps to tconstruct/alloys/bronze.json.
        assertEquals(file, EditorConfigStore.materialFile(EditorConfigStore.getConfigDirectory(), id));
        assertTrue(Files.isRegularFile(file));
        // bad.json breaks off mid-object, and list.json is valid JSON but an array, so the loader
        // meets one parse failure and one wrong shape.
        Path bad = Files.writeString(file.resolveSibling("bad.json"), "{\"id\":"), list = Files.writeString(file.resolveSibling("list.json"), "[1]");

        Map<Path, String> broken = new TreeMap<>();
        EditorConfig config = EditorConfigStore.loadLenient(broken);
        assertEquals(List.of(id), List.copyOf(config.getMaterials().keySet()));
        assertEquals(EditorConfigStore.toJson(id, override), EditorConfigStore.toJson(id, config.getMaterial(id)));
        // Each unreadable file is reported under its own path while the good one still loads. The
        // parse message comes from Gson, so only its presence is checked.
        assertEquals(Set.of(bad, list), broken.keySet());
        assertEquals("not a JSON object", broken.get(list));
        assertFalse(broken.get(bad).isBlank());

        EditorConfigStore.deleteMaterial(id);
        assertFalse(Files.exists(file));
    }
}
