/*
 * Checks SearchDropdown bound to a ThemedEditBox, without booting a game: rendering into a
 * GuiGraphics lists what the open dropdown draws, and key presses move the highlight, pick an
 * option into the box or close the list. One test covers a single-value box, the other a
 * comma-separated multi-choice box.
 */
package org.hp.tinkers_material_editor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SearchDropdownTest{
	private final Font font=new Font();
	private final SearchDropdown dropdown=new SearchDropdown();
	private final ThemedEditBox box=new ThemedEditBox(font,0,0,300,20,Component.m_237119_());
	/**
	 * The first option has the empty value, which picks as a clear in the multi-choice box.
	 */
	private final List<SearchDropdown.Option> options=List.of(new SearchDropdown.Option("","(clear)"),
		new SearchDropdown.Option("minecraft:iron_ingot","Iron Ingot"),new SearchDropdown.Option("minecraft:iron_nugget","Iron Nugget"),
		new SearchDropdown.Option("minecraft:stick","Wooden Stick"));

	private List<String> shown(String text){
		if(text!=null)box.m_94144_(text);
		GuiGraphics g=new GuiGraphics();
		dropdown.render(g,font,640,480,-1,-1);
		// Keeps each drawn line's text after its first two space-separated fields; a null text
		// leaves the box as it is.
		return g.texts().stream().map(line->line.split(" ",3)[2]).toList();
	}

	private String keys(String text,int... keys){
		box.m_94144_(text);
		for(int key:keys)dropdown.key(key);
		return box.m_94155_();
	}

	// Jobs 2-8: the list filters by the box's text (SearchText: any case, every word in some text) and picks by key
	@Test void filtersAndPicksByKey(){
		// The box is focused here because an unfocused box shows no list, as the last check
		// confirms.
		box.m_94199_(200);box.m_93692_(true);
		dropdown.bind(box,()->options);
		// Each match draws its label and then its value, and both iron options match IRON in any
		// case.
		assertEquals(List.of("Iron Ingot","minecraft:iron_ingot","Iron Nugget","minecraft:iron_nugget"),shown("IRON"));
		assertEquals(List.of("Wooden Stick","minecraft:stick"),shown("minecraft:STICK wooden"));
		// Every word must match within one option, and none holds both iron and stick, so only the
		// no-matches line is drawn.
		assertEquals(List.of(I18n.m_118938_("screen.tinkers_material_editor.no_matches")),shown("iron stick"));
		// The highlight starts on the first match, so one Down and Enter pick the nugget; the list
		// then closes, and a further Enter is not handled.
		assertEquals("minecraft:iron_nugget",keys("iron",GLFW.GLFW_KEY_DOWN,GLFW.GLFW_KEY_ENTER));
		assertEquals(List.of(),shown(null));
		assertFalse(dropdown.key(GLFW.GLFW_KEY_ENTER));
		// With two matches, Down, Down, Up ends on the ingot.
		assertEquals("minecraft:iron_ingot",keys("iron",GLFW.GLFW_KEY_DOWN,GLFW.GLFW_KEY_DOWN,GLFW.GLFW_KEY_UP,GLFW.GLFW_KEY_ENTER));
		assertFalse(shown("st").isEmpty());
		// Escape closes the list and reports it handled; Enter on the closed list then leaves "st"
		// as typed.
		assertTrue(dropdown.key(GLFW.GLFW_KEY_ESCAPE));
		assertEquals(List.of(),shown(null));
		assertEquals("st",keys("st",GLFW.GLFW_KEY_ENTER));
		box.m_93692_(false);
		assertEquals(List.of(),shown("iron"));
	}

	// a multi-choice box adds the chosen value once after its last comma; "" clears it
	@Test void multiChoiceAddsOnceAndClears(){
		box.m_94199_(200);box.m_93692_(true);
		dropdown.bindMulti(box,()->options);
		// Only the text after the last comma filters, so "iron nug" matches the nugget alone.
		assertEquals(List.of("Iron Nugget","minecraft:iron_nugget"),shown("minecraft:stick, iron nug"));
		// The picked value replaces the partial word after the last comma, without the space.
		assertEquals("minecraft:stick,minecraft:iron_nugget",keys("minecraft:stick, iron nug",GLFW.GLFW_KEY_ENTER));
		// Picking minecraft:stick, already in the box, drops the partial word instead of adding
		// the id twice.
		assertEquals("minecraft:stick,minecraft:iron_nugget",keys("minecraft:stick,minecraft:iron_nugget,stick",GLFW.GLFW_KEY_ENTER));
		// With nothing after the comma the highlight sits on the empty option, so Enter empties
		// the whole box.
		assertEquals("",keys("minecraft:stick,",GLFW.GLFW_KEY_ENTER));
	}
}
