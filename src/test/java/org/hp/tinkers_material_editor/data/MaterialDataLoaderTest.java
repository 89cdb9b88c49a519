/*
 * Writes three packs to disk, a and b as ordinary packs and c under the editor's config pack id.
 * It checks how the loader folds one material's definition, stats and traits from the lowest pack
 * to the highest. load uses every pack, loadBase leaves out c, and a material whose JSON does not
 * parse makes load throw.
 */
package org.hp.tinkers_material_editor.data;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import org.hp.tinkers_material_editor.config.MaterialOverride;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaterialDataLoaderTest {
    @TempDir Path dir;

    /**
     * Places one file at data/tconstruct/tinkering/materials/<kind>/<material>.json inside the
     * named pack folder and returns its path.
     */
    private Path put(String pack, String kind, String material, String json) throws Exception {
        Path file = dir.resolve(pack + "/data/tconstruct/tinkering/materials/" + kind + "/" + material + ".json");
        Files.createDirectories(file.getParent());
        return Files.writeString(file, json);
    }

    /**
     * Compares parsed trees, so key order and spacing in the expected text do not matter.
     */
    private static void same(String expected, com.google.gson.JsonObject actual) {
        assertEquals(JsonParser.parseString(expected), actual);
    }

    // Rules the form's base data rests on: highest definition, per-field stat fold, trait merge, base mode, bad JSON
    @Test
    void foldsPacksLowToHighAndDropsConfigPackInBaseMode() throws Exception {
        put("a", "definition", "iron", "{\"tier\":1}");
        put("a", "stats", "iron", "{\"stats\":{\"tconstruct:head\":{\"durability\":100,\"mining_speed\":2},\"tconstruct:handle\":{\"durability\":1}}}");
        put("a", "traits", "iron", "{\"default\":[\"A\"],\"perStat\":{\"tconstruct:head\":[\"A\"],\"tconstruct:handle\":[\"A\"]}}");
        // An array stands where an object belongs. The results show b's stats are skipped without
        // failing the load or clearing a's.
        put("b", "stats", "iron", "[1]");
        put("b", "traits", "iron", "{\"default\":[\"B\"],\"perStat\":{\"tconstruct:head\":[\"B\"]}}");
        put("c", "definition", "iron", "{\"tier\":3}");
        // The null entry in the top pack removes handle from the fold. head keeps a's mining_speed
        // 2 beside c's durability 150, so stats merge field by field.
        put("c", "stats", "iron", "{\"stats\":{\"tconstruct:head\":{\"durability\":150},\"tconstruct:handle\":null}}");
        put("c", "traits", "iron", "{\"perStat\":{\"tconstruct:handle\":[\"C\"]}}");
        put("b", "stats", "wood", "{\"other\":{}}");
        put("a", "definition", "bad", "{\"tier\":");
        var rm = new MultiPackResourceManager(PackType.SERVER_DATA, List.<PackResources>of(new PathPackResources("file/a", dir.resolve("a"), false),
                new PathPackResources("file/b", dir.resolve("b"), false), new PathPackResources("tinkers_material_editor:config", dir.resolve("c"), true)));
        ResourceLocation iron = new ResourceLocation("tconstruct:iron");
        MaterialOverride all = MaterialDataLoader.load(rm, iron), base = MaterialDataLoader.loadBase(rm, iron);
        // Definitions are not merged: the highest pack that holds one wins whole, here c's tier 3.
        same("{\"tier\":3}", all.getDefinition());
        same("{\"stats\":{\"tconstruct:head\":{\"durability\":150,\"mining_speed\":2}}}", all.getStats());
        // Traits merge per key, with the highest pack winning: default and head come from b,
        // handle from c. Without c, handle falls back to a's A.
        same("{\"default\":[\"B\"],\"perStat\":{\"tconstruct:head\":[\"B\"],\"tconstruct:handle\":[\"C\"]}}", all.getTraits());
        same("{\"tier\":1}", base.getDefinition());
        same("{\"stats\":{\"tconstruct:head\":{\"durability\":100,\"mining_speed\":2},\"tconstruct:handle\":{\"durability\":1}}}", base.getStats());
        same("{\"default\":[\"B\"],\"perStat\":{\"tconstruct:head\":[\"B\"],\"tconstruct:handle\":[\"A\"]}}", base.getTraits());
        // A stats file without a stats object gives empty stats rather than an error.
        same("{}", MaterialDataLoader.load(rm, new ResourceLocation("tconstruct:wood")).getStats());
        assertThrows(JsonParseException.class, () -> MaterialDataLoader.load(rm, new ResourceLocation("tconstruct:bad")));
    }
}
