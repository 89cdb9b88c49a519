/*
 * Drives the editor screen through the scripted Game helper and checks three outputs: the screen
 * dump from show(), the status line and the ledger files under the temp directory. Each test gets
 * a fresh editor on iron, whose form is filled from the game; widgets are found by hint or message
 * text or by type and screen position, and the saved-JSON preview is read off the screen and
 * parsed. blocked ties Save's checks to the disk by asserting the status text and that no iron
 * ledger file appeared.
 */
package org.hp.tinkers_material_editor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditingJobsTest {
    /**
     * Selectors match lines of the screen dump; the EditBox ones give a type and screen position,
     * so they move whenever the layout does.
     */
    static final String IRON = "config/tinkers_material_editor/tconstruct/iron.json", SAVE = "message=\"Save\"",
            NAME = "hint=\"Display name\"", TIER = "EditBox 217 390", SORT = "EditBox 217 420", SEARCH = "hint=\"Search id or name\"";
    @TempDir Path dir;
    Game g;

    @BeforeEach
    void open() throws Exception {
        g = Game.editor(dir);
    }

    /**
     * Scrolls 40 steps one way to bring the preview into view, keeps text lines drawn at x 155,
     * then scrolls 40 back so later clicks hit the same coordinates. Everything after the preview
     * heading is joined with newlines, which is the pretty-printed file.
     */
    String preview() {
        g.run(Collections.nCopies(40, "scroll 300 900 -1").toArray(String[]::new));
        // The split limit of 4 keeps spaces in the text: "text 155 40 a b" yields "a b".
        List<String> l = g.show().lines().filter(s -> s.startsWith("text 155 ")).map(s -> s.split(" ", 4)[3]).toList();
        g.run(Collections.nCopies(40, "scroll 300 900 1").toArray(String[]::new));
        return String.join("\n", l.subList(l.indexOf("Preview of the saved JSON") + 1, l.size()));
    }

    JsonObject json() {
        return JsonParser.parseString(preview()).getAsJsonObject();
    }

    /**
     * Gson parses the expected text leniently, so tests can write unquoted keys and single quotes
     * and still compare by structure.
     */
    static void same(String expected, JsonElement actual) {
        assertEquals(JsonParser.parseString(expected), actual);
    }

    String tip(int x, int y) {
        g.run("move " + x + " " + y);
        // All tooltip lines are joined into one string, with the " | " line separators turned into
        // spaces.
        return g.show().lines().filter(s -> s.startsWith("tooltip ")).collect(Collectors.joining()).replace(" | ", " ");
    }

    void pick(String text, String... box) {
        // Types into the box and presses ENTER to take the suggestion, as "ep" becomes epic in
        // definitionToPreview.
        g.click(box).run("type " + text, "key ENTER");
    }

    void blocked(String status) {
        g.click(SAVE);
        assertTrue(g.status().startsWith(status), g.status());
        // No iron file may appear, which shows the failed check stopped Save before writing.
        assertFalse(Files.exists(dir.resolve(IRON)));
    }

    @Test // Config opens the editor, sorted sidebar, first material filled from the game
    void opensFilledFromGame() {
        String s = g.show();
        assertTrue(s.startsWith("screen MaterialEditorScreen"));
        // Sidebar rows are 18 pixels apart, starting at y 58; the form title at x 203 shows the
        // material that is open.
        assertTrue(s.contains("text 34 58 Iron\ntext 34 76 String\ntext 34 94 Wood\ntext 203 31 Iron"));
        g.widget(TIER, "value=\"2\"");
        g.widget(SORT, "value=\"3\"");
        g.widget("EditBox 422 930", "value=\"minecraft:iron\"");
        g.widget("value=\"tconstruct:magnetic\"");
    }

    @Test // A material that won't load: its form opens empty and the status says why
    void namesMaterialThatFailsToLoad() throws Exception {
        Path world = dir.resolve("world");
        try (var files = Files.walk(Path.of("stubs/world"))) {
            for (Path f : files.toList()) Files.copy(f, world.resolve(Path.of("stubs/world").relativize(f).toString()));
        }
        // Cuts iron's stats file off mid-object in the copy of the stub world, so reading it
        // fails.
        Files.writeString(world.resolve("datapack/data/tconstruct/tinkering/materials/stats/iron.json"), "{\"stats\": {");
        Game broken = new Game(world, dir.resolve("game"), true).openEditor();
        assertTrue(broken.status().startsWith("Could not load the material: "), broken.status());
        broken.widget(TIER, "value=\"\"");
    }

    @Test // Without a server: the synced materials are listed, each opens empty, and Save still writes
    void opensEmptyWithoutServer() throws Exception {
        Game client = new Game(dir.resolve("client"), false).openEditor();
        assertTrue(client.show().contains("text 34 58 Iron\ntext 34 76 String\ntext 34 94 Wood"));
        client.run("click 50 80");
        assertEquals("Game data can only be read in singleplayer; starting empty.", client.status());
        client.widget(TIER, "value=\"\"");
        client.fill("4", TIER).click(SAVE);
        assertEquals("Saved.", client.status());
        // Save writes even though the form started empty, and the written file carries the typed
        // tier.
        assertTrue(client.file("config/tinkers_material_editor/tconstruct/string.json").contains("\"tier\": 4"));
    }

    @Test // search by display name, switching keeps the draft
    void findsAndKeepsDraft() {
        g.fill("Gleaming", NAME).fill("7", TIER).fill("gleam", SEARCH);
        String s = g.show();
        // Searching "gleam" matches the unsaved display name, leaving one sidebar row.
        assertTrue(s.contains("text 34 58 Gleaming") && !s.contains("text 34 76"), s);
        g.fill("", SEARCH).run("click 50 80");
        assertTrue(g.show().contains("text 203 31 String"));
        g.widget(TIER, "value=\"1\"");
        // Back on Iron, the unsaved tier 7 and name come back.
        g.run("click 50 62");
        g.widget(TIER, "value=\"7\"");
        g.widget(NAME, "value=\"Gleaming\"");
        // keys typed after a switch don't reach the stat box of the material left
        g.click("value=\"250\"").run("click 50 98", "type 1");
        // The preview now shows Wood, whose head durability is still 60, so the typed 1 reached no
        // box.
        same("60", json().getAsJsonObject("stats").getAsJsonObject("stats").getAsJsonObject("tconstruct:head").get("durability"));
    }

    @Test // appearance and tags reach the preview; a bad colour blocks Save
    void appearanceToPreview() {
        g.fill("minecraft:bone", "hint=\"Item id").fill("Bony", NAME);
        pick("nether", "hint=\"Comma-separated");
        g.run("type ,barter", "key ENTER");
        g.click("message=\"Own texture\"").fill("tconstruct:bone", "hint=\"Texture id").fill("FF112233", "hint=\"RRGGBB")
                .fill("bone, metal", "hint=\"metal,").fill("5", "hint=\"0-15");
        JsonObject p = json();
        // Colour, fallbacks and luminosity land under render next to the texture, and the typed
        // tag names end up as full tconstruct ids.
        same("{item:'minecraft:bone',name:Bony,render:{color:FF112233,fallbacks:[bone,metal],texture:'tconstruct:bone',luminosity:5}}", p.get("appearance"));
        same("['tconstruct:nether','tconstruct:barterable']", p.get("tags"));
        // Seven hex digits is not a valid colour, which blocks Save.
        g.fill("FF11223", "hint=\"RRGGBB");
        blocked("Not saved: the appearance is invalid.");
    }

    @Test // definition fields, rarity dropdown and condition rule
    void definitionToPreview() {
        g.fill("3", TIER).fill("12", SORT).click("message=\"Craftable: Off\"").click("message=\"Hidden: Off\"");
        pick("ep", "EditBox 245 450");
        g.click("message=\"Mod loaded\"").fill("minecraft:stick", "EditBox 265 480");
        same("{craftable:true,tier:3,sortOrder:12,condition:{type:'forge:item_exists',item:'minecraft:stick'},hidden:true,rarity:epic}",
                json().get("definition"));
    }

    @Test // material input reaches the preview; its help names the game's recipe items
    void inputToPreview() {
        g.click("message=\"Item\"").fill("forge:ingots/iron", "hint=\"Item or tag").fill("2", "hint=\"Items needed")
                .fill("3", "hint=\"Material value").fill("minecraft:iron_nugget", "hint=\"Leftover");
        same("{ingredient:{tag:'forge:ingots/iron'},needed:2,value:3,leftover:{item:'minecraft:iron_nugget'}}", json().get("input"));
        // The tooltip at this spot lists the game's items that already give iron.
        assertTrue(tip(400, 610).contains("Items that already give it: Iron Ingot, Iron Nugget"));
    }

    @Test // fluid reaches the preview; its help names the game's casting fluid
    void fluidToPreview() {
        g.click("message=\"Fluid\"").fill("forge:molten_iron", "hint=\"Fluid or").fill("144", "hint=\"Amount")
                .fill("1000", "hint=\"Temperature").fill("tconstruct:wood", "hint=\"Material to pour").click("message=\"Melts: Off\"");
        same("{fluid:{tag:'forge:molten_iron',amount:144},temperature:1000,composite:'tconstruct:wood',melting:true}", json().get("fluid"));
        // The tooltip names the fluid and amount the game already casts iron from.
        assertTrue(tip(400, 760).contains("Cast from Molten Iron: 90 mB"));
    }

    @Test // add, insert and delete stat rows, statless group
    void statRows() {
        g.click("message=\"Add stat\"");
        pick("bowstring", "EditBox 155 1140");
        assertTrue(g.widget("EditBox 292 1140").contains("inactive"));
        g.click("message=\"Add stat\"");
        pick("limb", "EditBox 155 1170");
        pick("velo", "EditBox 292 1170");
        g.fill("0.5", "EditBox 422 1170").click("Button 538 1170");
        // The row inserted below limb hides its type box, so it joins limb's group.
        assertTrue(g.widget("EditBox 155 1200").contains("hidden"));
        pick("accu", "EditBox 292 1200");
        g.fill("0.25", "EditBox 422 1200").click("Button 580 1050");
        JsonObject s = json().getAsJsonObject("stats").getAsJsonObject("stats");
        // A group with no fields saves as an empty object, while a removed base group saves as
        // JSON null, which the null-keeping Gson of EditorConfigStore writes out.
        same("{}", s.get("tconstruct:bowstring"));
        same("{velocity:0.5,accuracy:0.25}", s.get("tconstruct:limb"));
        assertTrue(s.get("tconstruct:binding").isJsonNull());
    }

    @Test // incomplete, duplicate and mistyped stat rows block Save
    void statErrors() {
        g.click("message=\"Add stat\"");
        blocked("A stat row needs a type and a field.");
        pick("head", "EditBox 155 1140");
        blocked("A stat row needs a type and a field.");
        pick("durab", "EditBox 292 1140");
        // Iron already has head durability, so the new row repeats it.
        blocked("Duplicate stat: tconstruct:head / durability");
        g.fill("abc", "EditBox 422 1140");
        blocked("Bad stat value:");
    }

    @Test // per-stat group, modifier found by its name, level
    void traitRows() {
        g.click("message=\"Add trait\"").fill("tconstruct:melee_harvest", "EditBox 155 1260");
        g.click("EditBox 288 1260").run("type Sharpn");
        // Typing part of the display name lists Sharpness; ENTER stores its id,
        // tconstruct:sharpness.
        assertTrue(g.show().contains(" Sharpness\n"));
        g.run("key ENTER");
        g.fill("2", "EditBox 468 1260");
        same("{default:[{name:'tconstruct:magnetic',level:1}],perStat:{'tconstruct:melee_harvest':[{name:'tconstruct:sharpness',level:2}]}}",
                json().get("traits"));
    }

    @Test // incomplete row, bad levels and an explicit-empty group conflict block Save
    void traitErrors() {
        g.click("message=\"Add trait\"");
        blocked("A trait row needs a modifier.");
        g.fill("tconstruct:sharpness", "EditBox 288 1260").fill("x", "EditBox 468 1260");
        blocked("Trait levels must be whole numbers.");
        g.fill("0", "EditBox 468 1260");
        blocked("Trait levels must be at least 1.");
        g.fill("1", "EditBox 468 1260").fill("tconstruct:armor", "EditBox 155 1260").click("message=\"Add trait\"")
                .fill("tconstruct:armor", "EditBox 155 1290").click("EditBox 288 1290").run("key ENTER");
        blocked("Group tconstruct:armor is set to no traits but also has traits.");
    }

    @Test // the preview is what Save writes
    void previewIsSavedFile() throws Exception {
        g.fill("5", TIER).fill("Gleaming", NAME).click(SAVE);
        assertEquals("Saved.", g.status());
        String p = preview();
        // The saved file and the preview match once whitespace around the file is stripped.
        assertEquals(g.file(IRON).strip(), p);
        assertTrue(p.contains("\"tier\": 5") && p.contains("\"name\": \"Gleaming\""));
    }

    @Test // scrolling hides and shows rows; a resize re-lays the screen and keeps the draft
    void scrollsAndResizes() {
        g.fill("Draft", NAME).fill("9", TIER).run("size 480 320");
        assertTrue(g.widget(SAVE).contains("Button 10 292 "));
        assertTrue(g.widget(NAME, "value=\"Draft\"").contains(" visible "));
        // The tier box is off the visible area after the resize until the form is scrolled.
        assertTrue(g.widget("value=\"9\"").contains(" hidden "));
        // Five scroll steps hide the name box and bring the tier box into view.
        g.run("scroll 300 150 -1", "scroll 300 150 -1", "scroll 300 150 -1", "scroll 300 150 -1", "scroll 300 150 -1");
        assertTrue(g.widget(NAME).contains(" hidden "));
        assertTrue(g.widget("value=\"9\"").contains(" visible "));
    }
}
