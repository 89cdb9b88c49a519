/*
 * End-to-end checks of the editor's saving jobs (Save, Save + reload, Reset, Remove override, New,
 * Close), each driving a game booted through Game in its own temp folder and judging the result by
 * the status line, the show output, the files under the ledger folder and the game's material
 * command. The helpers wrap recurring gestures: create goes through the New screen, listed and
 * pick read and click the material list rows drawn at x 34, and value pulls a box's text out of
 * its show line. Files a test seeds with write must exist before Game.editor opens the editor, so
 * the open sees them.
 */
package org.hp.tinkers_material_editor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.hp.tinkers_material_editor.data.MaterialDataLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavingJobsTest {
    /**
     * TIER matches the start of a box's show line at x 217, y 390 in the 1800-high window
     * openEditor sets, so moving that box breaks every tier lookup; ITEM stops after "e.g." so it
     * matches any example that follows, and IRON is the ledger file for tconstruct:iron.
     */
    static final String TIER = "EditBox 217 390 ", NAME = "hint=\"Display name\"", ITEM = "hint=\"Item id, e.g.", SAVE = "message=\"Save\"",
            RELOAD = "message=\"Save + reload\"", REMOVE = "message=\"Remove override\"", LEDGER = "config/tinkers_material_editor/",
            IRON = LEDGER + "tconstruct/iron.json", ALLOY = "tinkers_material_editor:test_alloy";
    /**
     * JUnit gives each test a fresh folder, so ledger files written by one test never reach
     * another.
     */
    @TempDir Path dir;

    private static Game create(Game g, String id) {
        // Returns the same Game whether Create succeeds or is refused, so callers check the screen
        // afterwards, as newMaterial does with its bad ids.
        return g.click("message=\"New\"").fill("minecraft:bone", "hint=\"Item id, e.g. minecraft:bone\"").fill(id, "hint=\"namespace:name").click("message=\"Create\"");
    }

    private static List<String> listed(Game g) {
        // Strips the "text 34 <y> " prefix from each list row, leaving the display names in the
        // order they are drawn.
        return g.show().lines().filter(l -> l.startsWith("text 34 ")).map(l -> l.replaceFirst("text 34 \\d+ ", "")).toList();
    }

    private static Game pick(Game g, String name) {
        // The name is used as a regex that must match the whole row; the row's y is the third
        // field, and the click lands 3 pixels lower, so a row "text 34 120 Wood" gives "click 40
        // 123". A name not in the list throws from orElseThrow.
        String y = g.show().lines().filter(l -> l.matches("text 34 \\d+ " + name)).findFirst().orElseThrow().split(" ")[2];
        g.run("click 40 " + (Integer.parseInt(y) + 3));
        return g;
    }

    private static String value(Game g, String... parts) {
        // Same pattern as Game.fill: it keeps the quoted text between value=" and " hint=, and a
        // show line without hint= comes back whole because replaceAll then finds no match.
        return g.widget(parts).replaceAll(".* value=\"(.*)\" hint=.*", "$1");
    }

    private boolean exists(String relative) {
        return Files.exists(dir.resolve(relative));
    }

    private void write(String relative, String text) throws Exception {
        // Creates the missing parent folders so nested ledger paths such as a namespace folder can
        // be seeded.
        Files.createDirectories(dir.resolve(relative).getParent());
        Files.writeString(dir.resolve(relative), text);
    }

    @Test // an error blocks Save, a warning still saves; the file is written and a restart loads it
    void save() throws Exception {
        // Items needed 0 is an error, so Save must refuse and leave no iron ledger file behind.
        Game g = Game.editor(dir).fill("0", "hint=\"Items needed").click(SAVE);
        assertEquals("Not saved: fix the errors first.", g.status());
        assertTrue(g.show().contains("Error: Field needed must be a whole number of at least 1, not 0"));
        assertFalse(exists(IRON));
        // Emptying Items needed clears the error; an unknown item only warns, so this Save writes
        // the file with tier 5.
        g.fill("", "hint=\"Items needed").fill("minecraft:nope", ITEM).fill("5", TIER).click(SAVE);
        assertEquals("Saved.", g.status());
        assertTrue(g.show().contains("Warning: Unknown item: minecraft:nope"));
        assertTrue(g.file(IRON).contains("\"tier\": 5"));
        // A second Game on the same folder boots again, so the values can only come back from the
        // saved ledger file.
        Game again = new Game(dir, true).openEditor();
        assertEquals("5", value(again, TIER));
        assertEquals("minecraft:nope", value(again, ITEM));
    }

    @Test // Save + reload puts stats, tier and name into the game; without a server it only saves
    void saveAndReload() throws Exception {
        // The durability box is found by its current text 250; the material command then shows
        // head durability 300, tying that box to the head group.
        Game g = Game.editor(dir).fill("Steel", NAME).fill("3", TIER).fill("300", "value=\"250\"").click(RELOAD);
        assertEquals("Saved and reloaded.", g.status());
        String m = g.run("material tconstruct:iron");
        assertTrue(m.contains("tier=3 ") && m.contains("head {\"durability\":300,") && m.contains("name Steel"), m);
        // A game without a server, in a subfolder of its own, takes Save + reload as a plain save,
        // and the file goes under the id's namespace folder.
        Game client = create(new Game(dir.resolve("client"), false).openEditor(), ALLOY).click(RELOAD);
        assertEquals("Saved.", client.status());
        assertTrue(Files.exists(client.dir.resolve(LEDGER + "tinkers_material_editor/test_alloy.json")));
    }

    @Test // Reset drops the session's edits; an unsaved new material leaves the list
    void reset() throws Exception {
        Game g = Game.editor(dir).fill("Steel", NAME).fill("9", TIER).click("message=\"Reset\"");
        // After Reset iron shows its base tier 2 and an empty display name again.
        assertEquals("2", value(g, TIER));
        assertEquals("", value(g, NAME));
        // The template created from minecraft:bone is listed under the name Bone before any save.
        assertTrue(listed(create(g, ALLOY)).contains("Bone"));
        g.click("message=\"Reset\"");
        // A second Reset on the unsaved new material drops it, leaving only the three base
        // materials.
        assertEquals(List.of("Iron", "String", "Wood"), listed(g));
        assertEquals("New material discarded.", g.status());
    }

    @Test // Remove override deletes the file; a ledger-only material leaves, a registry one falls back to base
    void removeOverride() throws Exception {
        // A material that exists only in the ledger, known by its display name Ledgerite.
        write(LEDGER + "tinkers_material_editor/only.json", "{\"appearance\": {\"name\": \"Ledgerite\"}}");
        Game g = pick(Game.editor(dir), "Ledgerite").click(REMOVE);
        assertFalse(exists(LEDGER + "tinkers_material_editor/only.json"));
        assertEquals(List.of("Iron", "String", "Wood"), listed(g));
        // Iron gets an override through Save + reload first, so removing it must delete the file
        // and bring back the base tier 2.
        g.fill("5", TIER).click(RELOAD).click(REMOVE);
        assertFalse(exists(IRON));
        assertEquals("2", value(g, TIER));
        assertEquals("Override removed.", g.status());
    }

    @Test // NewMaterialScreen starts an unsaved material from the template; bad and taken ids are refused there
    void newMaterial() throws Exception {
        Game g = create(Game.editor(dir), ALLOY);
        assertEquals("Bone", value(g, NAME));
        assertEquals("1", value(g, TIER));
        // widget throws an AssertionError when nothing matches, so each pass asserts that one stat
        // type box holds that type id.
        for (String type : List.of("head", "handle", "binding")) g.widget("value=\"tconstruct:" + type + "\"");
        assertFalse(exists(LEDGER + "tinkers_material_editor/test_alloy.json"));
        // "copper" is refused and tconstruct:iron is already taken; each try must stay on
        // NewMaterialScreen with the message, and Cancel leaves it before the next one.
        for (String id : List.of("copper", "tconstruct:iron")) {
            String s = create(g, id).show();
            assertTrue(s.startsWith("screen NewMaterialScreen") && s.contains("Material id \"" + id + "\" is invalid or already taken"), s);
            g.click("message=\"Cancel\"");
        }
    }

    @Test // Close returns to the mods list and drops unsaved edits
    void close() throws Exception {
        Game g = Game.editor(dir).fill("9", TIER).click("message=\"Close\"");
        assertTrue(g.show().startsWith("screen ModListScreen"));
        // Opening the editor again from the mods list shows iron's base tier 2, so the edit to 9
        // was not kept.
        assertEquals("2", value(g.openEditor(), TIER));
    }

    @Test // a broken ledger file is reported on open and refuses Save; the other files still load
    void brokenLedger() throws Exception {
        // Iron's ledger file is not valid JSON while wood's is, so one file fails and the other
        // still loads.
        write(IRON, "{broken");
        write(LEDGER + "tconstruct/wood.json", "{\"appearance\": {\"item\": \"minecraft:stick\"}}");
        Game g = Game.editor(dir);
        assertTrue(g.status().startsWith("Some override files could not be read (iron.json)"), g.status());
        assertEquals("Not saved: this material's file could not be read; fix or delete it first.", g.click(SAVE).status());
        // The refused Save must leave the broken file exactly as it was.
        assertEquals("{broken", g.file(IRON));
        assertEquals("minecraft:stick", value(pick(g, "Wood"), ITEM));
    }

    @Test // the config pack serves the ledger after Save + reload (load sees it, loadBase not) and drops removed files
    void configPack() throws Exception {
        Game g = Game.editor(dir);
        // With de_de selected, the display name is expected in the de_de lang file listed below.
        Minecraft.m_91087_().m_91102_().setSelected("de_de");
        // Fills every tag, recipe, casting, melting, colour, name and tier field of iron so Save +
        // reload has to write each kind of pack file.
        g.fill("tconstruct:shiny", "hint=\"Comma-separated").fill("minecraft:bone", "hint=\"Item or tag id").fill("1", "hint=\"Items needed")
                .fill("1", "hint=\"Material value").fill("tconstruct:molten_iron", "hint=\"Fluid or").fill("90", "hint=\"Amount")
                .fill("900", "hint=\"Temperature").click("message=\"Melts: Off\"").fill("FF8800", "hint=\"RRGGBB").fill("Knochen", NAME).fill("4", TIER).click(RELOAD);
        // d is the data pack root inside the game folder, t its tinkering data folder and r its
        // recipe folder.
        String d = "tinkers_material_editor/data/data/", t = d + "tconstruct/tinkering/", r = d + "tinkers_material_editor/recipes/";
        List<String> files = List.of(t + "materials/definition/iron.json", t + "materials/stats/iron.json", t + "materials/traits/iron.json",
                t + "tags/materials/shiny.json", r + "material/tconstruct/iron.json", r + "casting/tconstruct/iron.json", r + "melting/tconstruct/iron.json",
                "tinkers_material_editor/resources/assets/tconstruct/tinkering/materials/iron.json",
                "tinkers_material_editor/resources/assets/tinkers_material_editor/lang/de_de.json");
        for (String f : files) assertTrue(exists(f), f);
        String m = g.run("material tconstruct:iron");
        // Each line the material command must report after the reload: the added tag, the part
        // recipe, casting and melting, and the German name.
        for (String s : List.of("tags tconstruct:metal tconstruct:shiny", "recipe items minecraft:bone value=1 needed=1",
                "casting fluids tconstruct:molten_iron 90 temperature=900", "melting tconstruct:molten_iron 90 temperature=900", "name Knochen"))
            assertTrue(m.contains(s), m);
        ResourceManager rm = Minecraft.m_91087_().m_91092_().m_177941_();
        ResourceLocation iron = new ResourceLocation("tconstruct:iron");
        // load sees the pack's tier 4, while loadBase still gives iron's base tier 2.
        assertEquals(4, MaterialDataLoader.load(rm, iron).getDefinition().get("tier").getAsInt());
        assertEquals(2, MaterialDataLoader.loadBase(rm, iron).getDefinition().get("tier").getAsInt());
        // Removing iron and then Save + reload on Wood rebuilds the pack: every iron file must be
        // gone while Wood's own definition is written.
        pick(g.click(REMOVE), "Wood").click(RELOAD);
        for (String f : files) assertFalse(exists(f), f);
        assertTrue(exists(t + "materials/definition/wood.json"));
        assertFalse(g.run("material tconstruct:iron").contains("minecraft:bone"));
    }
}
