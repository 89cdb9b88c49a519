/*
 * Checks the option lists EditorChoices builds for the editor's dropdowns: stat and trait groups,
 * stat fields with their labels and defaults, and the rarity, item, fluid, tag, material, modifier
 * and mining tier choices. The game is booted once, before any test, with a wood ledger file whose
 * limb stats hold a field extra set to 7, and the expected values come from what that game has
 * loaded. Each list is compared by option value, with the label or description checked where it
 * matters.
 */
package org.hp.tinkers_material_editor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.resources.language.I18n;
import org.hp.tinkers_material_editor.Game;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorChoicesTest{
	/**
	 * The seven stat types in alphabetical order, as the stat group lists are expected to end.
	 */
	private static final List<String> TYPES=Stream.of("binding","bowstring","grip","handle","head","limb","plating_helmet").map(t->"tconstruct:"+t).toList();

	/**
	 * The wood override's extra 7 later shows up in statDefaults for limb, while its durability 50
	 * does not.
	 */
	@BeforeAll static void boot(@TempDir Path dir)throws Exception{
		Path file=dir.resolve("config/tinkers_material_editor/tconstruct/wood.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file,"{\"id\":\"tconstruct:wood\",\"stats\":{\"stats\":{\"tconstruct:limb\":{\"durability\":50,\"extra\":7}}}}");
		new Game(dir,true);
	}

	private static List<String> values(List<SearchDropdown.Option> options){return options.stream().map(SearchDropdown.Option::value).toList();}

	/**
	 * Splits first on commas with limit -1 so empty parts survive: "" gives one blank option and
	 * ",a,b" gives "", "a", "b" before rest is appended.
	 */
	private static List<String> with(String first,List<String> rest){List<String> all=new ArrayList<>(List.of(first.split(",",-1)));all.addAll(rest);return all;}

	// Jobs 7/8: stat and trait group choices, statless types, defaults, field labels
	@Test void statChoices(){
		assertEquals(with("",TYPES),values(EditorChoices.stats(false)));
		// The trait variant puts the four tool-kind groups between the blank option and the stat
		// types.
		assertEquals(with(",tconstruct:melee_harvest,tconstruct:ranged,tconstruct:armor,tconstruct:ammo",TYPES),values(EditorChoices.stats(true)));
		String statless=I18n.m_118938_("screen.tinkers_material_editor.desc_statless_group");
		// Index 1 of the stat list is binding, a statless group, while index 5 is head, an
		// ordinary stat group.
		assertEquals(statless,EditorChoices.stats(false).get(1).description());
		assertEquals(I18n.m_118938_("screen.tinkers_material_editor.desc_stat_group"),EditorChoices.stats(false).get(5).description());
		// In the trait list index 5 is binding, after the four extra groups, and there it must not
		// carry the statless description.
		assertNotEquals(statless,EditorChoices.stats(true).get(5).description());
		assertTrue(EditorChoices.isStatlessType("tconstruct:bowstring"));
		assertFalse(EditorChoices.isStatlessType("tconstruct:head"));
		assertFalse(EditorChoices.isStatlessType("tconstruct:nope"));
		assertFalse(EditorChoices.isStatlessType(""));
		// Limb defaults keep the extra field from the wood override at 7 but give durability 1.
		assertEquals(JsonParser.parseString("{\"durability\":1,\"draw_speed\":0,\"velocity\":0,\"accuracy\":0,\"extra\":7}"),EditorChoices.statDefaults("tconstruct:limb"));
		assertEquals(0,EditorChoices.statDefaults("tconstruct:nope").size());
		List<SearchDropdown.Option> fields=EditorChoices.fields("tconstruct:handle",Stream.of("melee_speed","durability","durability"));
		// Duplicate field names are dropped and the rest sorted, so melee_speed, durability,
		// durability gives durability, melee_speed.
		assertEquals(List.of("durability","melee_speed"),values(fields));
		assertEquals("Attack Speed (multiplier)",fields.get(1).label());
		assertEquals("Attack Damage (multiplier)",EditorChoices.fieldLabel("tconstruct:grip","melee_damage"));
		assertEquals("Accuracy",EditorChoices.fieldLabel("tconstruct:grip","accuracy"));
		assertEquals("Durability",EditorChoices.fieldLabel("tconstruct:head","durability"));
	}

	// Jobs 3-8: the other dropdown lists, with their fixed first options and orders
	@Test void listChoices(){
		assertEquals(List.of("","common","uncommon","rare","epic"),values(EditorChoices.rarity()));
		assertEquals(Stream.of("bone","iron_ingot","iron_nugget","oak_planks","stick","string").map(i->"minecraft:"+i).toList(),values(EditorChoices.items()));
		// Fluids keep molten iron ahead of water, which is not alphabetical order.
		assertEquals(List.of("tconstruct:molten_iron","minecraft:water"),values(EditorChoices.fluids()));
		assertEquals(with("",Stream.of("barterable","blazing_blood","distant","local","metal","nether").map(t->"tconstruct:"+t).toList()),values(EditorChoices.materialTags()));
		assertEquals(List.of("tconstruct:iron","tconstruct:string","tconstruct:wood"),values(EditorChoices.materials()));
		assertEquals("Iron",EditorChoices.materials().get(0).label());
		List<String> modifiers=Stream.of("cultivated","magnetic","sharpness","splintering","stringy").map(m->"tconstruct:"+m).toList();
		// Only the trait variant starts with the EMPTY_TRAITS_ID entry; the other modifiers follow
		// in the same order in both.
		assertEquals(with(EditorChoices.EMPTY_TRAITS_ID,modifiers),values(EditorChoices.modifiers(true)));
		assertEquals(modifiers,values(EditorChoices.modifiers(false)));
		// Mining tiers come in their tier order from wood to netherite, not sorted by name.
		assertEquals(Stream.of("wood","gold","stone","iron","diamond","netherite").map(t->"minecraft:"+t).toList(),values(EditorChoices.miningTiers()));
	}
}
