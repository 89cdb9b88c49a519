/*
 * Checks how the editor reconciles a material's base stat and trait groups with the form, by
 * reading the saved-JSON preview the editor draws at x 155. preview makes the window 4000 high so
 * the whole preview is drawn, then parses every line after its heading as one JSON object. Buttons
 * are found by position, so these tests are tied to the layout.
 */
package org.hp.tinkers_material_editor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.List;
import org.hp.tinkers_material_editor.Game;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsTraitsRulesTest{
	private static JsonObject preview(Game game){
		List<String> lines=game.run("size 640 4000","show").lines().filter(line->line.startsWith("text 155 ")).map(line->line.replaceFirst("text 155 \\d+ ","")).toList();
		// Only the lines after the "Preview of the saved JSON" heading form the JSON object.
		return JsonParser.parseString(String.join("\n",lines.subList(lines.indexOf("Preview of the saved JSON")+1,lines.size()))).getAsJsonObject();
	}

	// a base stat group removed from the form is written as null; a removed base field takes the type's default
	@Test void baseStatGroupsReconciled(@TempDir Path dir)throws Exception{
		// The expected stats show binding written as null and the handle group holding only
		// durability and melee_damage.
		Game game=Game.editor(dir).click("Button 580 1050 ").click("Button 580 900 ");
		assertEquals(JsonParser.parseString("{\"tconstruct:head\":{\"durability\":250,\"mining_speed\":1,\"mining_tier\":\"minecraft:iron\",\"melee_attack\":2},"
			+"\"tconstruct:handle\":{\"durability\":0.05,\"melee_damage\":0.05},\"tconstruct:binding\":null,\"tconstruct:plating_helmet\":{\"durability\":13,\"armor\":2}}"),
			preview(game).getAsJsonObject("stats").get("stats"));
	}

	// a base perStat group missing from the form inherits the form's default traits
	@Test void basePerStatGroupInheritsDefaults(@TempDir Path dir)throws Exception{
		// After searching for wood, the trait box holding tconstruct:cultivated is found by that
		// value and changed to sharpness, which the ranged perStat group is expected to copy from
		// the default traits.
		Game game=Game.editor(dir).fill("wood","hint=\"Search id or name\"").click("Button 580 1410 ").fill("tconstruct:sharpness","value=\"tconstruct:cultivated\"");
		assertEquals(JsonParser.parseString("{\"default\":[{\"name\":\"tconstruct:sharpness\",\"level\":1}],\"perStat\":{\"tconstruct:ranged\":[{\"name\":\"tconstruct:sharpness\",\"level\":1}]}}"),
			preview(game).get("traits"));
	}
}
