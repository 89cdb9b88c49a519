/*
 * Runs the material validator on overrides built from seven parts and compares the issues as
 * printed text. A fully filled, well-formed material must give none. One with a malformed value in
 * every part must give one error per fault, in a fixed order. One whose ids are well-formed but
 * name nothing known must give only warnings. A Game over the temporary folder is built before any
 * check.
 */
package org.hp.tinkers_material_editor.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.List;
import org.hp.tinkers_material_editor.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorValidatorTest {
    @TempDir Path dir;

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Parts come in the order definition, stats, traits, appearance, input, fluid, then a single
     * tag. The id is always tconstruct:test, which is the name the missing-ingredient error shows.
     */
    private static List<String> issues(String definition, String stats, String traits, String appearance, String input, String fluid, String tag) {
        MaterialOverride override = new MaterialOverride(json(definition), json(stats), json(traits));
        override.setAppearance(json(appearance));
        override.setMaterialInput(json(input));
        override.setMaterialFluid(json(fluid));
        override.getTags().add(tag);
        // Each issue prints as its severity, a colon and the message, and the list keeps the
        // validator's order.
        return EditorValidator.validateMaterial("tconstruct:test", override).stream().map(ValidationIssue::toString).toList();
    }

    // Save's validation: a clean material passes, each error and warning rule fires once
    @Test
    void errorsAndWarningsByRule() throws Exception {
        new Game(dir, false);
        // The clean case also uses a load condition, a mining tier, the __empty__ name in a
        // per-stat trait list, a leftover item, a composite and melting, and none of these may
        // raise an issue.
        assertEquals(List.of(), issues("{\"tier\":2,\"rarity\":\"rare\",\"condition\":{\"type\":\"forge:item_exists\",\"item\":\"minecraft:bone\"}}",
                "{\"stats\":{\"tconstruct:head\":{\"durability\":5,\"mining_tier\":\"minecraft:iron\"},\"tconstruct:binding\":{}}}",
                "{\"default\":[{\"name\":\"tconstruct:magnetic\",\"level\":1}],\"perStat\":{\"tconstruct:head\":[{\"name\":\"__empty__\"}]}}",
                "{\"item\":\"minecraft:iron_ingot\",\"render\":{\"texture\":\"tconstruct:item/iron\"}}",
                "{\"ingredient\":{\"tag\":\"forge:ingots/iron\"},\"needed\":1,\"value\":2,\"leftover\":{\"item\":\"minecraft:iron_nugget\"}}",
                "{\"fluid\":{\"fluid\":\"tconstruct:molten_iron\",\"amount\":90},\"temperature\":800,\"composite\":\"tconstruct:wood\",\"melting\":true}",
                "tconstruct:metal"));
        // The expected order shows the checks run definition, tags, input, fluid, stats, then
        // traits, with per-stat group keys reported before default trait names. needed 0 fails the
        // lower bound, value 1.5 fails the whole-number rule, and the string amount is echoed as
        // written. The empty appearance raises nothing.
        assertEquals(List.of("Error: Rarity must be common, uncommon, rare or epic, not legendary", "Error: Not a valid id: Bad Tag",
                "Error: Needed and value are set but tconstruct:test has no ingredient",
                "Error: Field needed must be a whole number of at least 1, not 0", "Error: Field value must be a whole number of at least 1, not 1.5",
                "Error: Field amount must be a whole number of at least 1, not x", "Error: Field temperature must be a whole number of at least 1, not -1",
                "Error: Melting needs a fluid, not the fluid tag forge:molten_iron", "Error: Not a valid id: Big Head",
                "Error: Not a valid id: Bad Group", "Error: Not a valid id: tconstruct:Sharp Ness"),
                issues("{\"rarity\":\"legendary\"}", "{\"stats\":{\"Big Head\":{}}}",
                        "{\"default\":[{\"name\":\"tconstruct:Sharp Ness\",\"level\":1}],\"perStat\":{\"Bad Group\":[]}}", "{}", "{\"needed\":0,\"value\":1.5}",
                        "{\"fluid\":{\"tag\":\"forge:molten_iron\",\"amount\":\"x\"},\"temperature\":-1,\"melting\":true}", "Bad Tag"));
        // Every id here is well-formed, so only warnings appear: one each for the unknown item,
        // fluid, stat type, mining tier and modifier.
        assertEquals(List.of("Warning: Unknown item: minecraft:nope", "Warning: Unknown fluid: minecraft:lava",
                "Warning: Unknown stat type: tconstruct:nope", "Warning: Unknown mining tier: minecraft:mythril", "Warning: Unknown modifier: tconstruct:nope"),
                issues("{}", "{\"stats\":{\"tconstruct:nope\":{},\"tconstruct:head\":{\"mining_tier\":\"minecraft:mythril\"}}}",
                        "{\"perStat\":{\"tconstruct:head\":[{\"name\":\"tconstruct:nope\",\"level\":1}]}}", "{\"item\":\"minecraft:nope\"}", "{}",
                        "{\"fluid\":{\"fluid\":\"minecraft:lava\",\"amount\":100}}", "tconstruct:metal"));
    }
}
