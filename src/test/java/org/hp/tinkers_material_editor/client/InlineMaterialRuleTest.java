/*
 * Checks InlineMaterialRule, which edits JSON kept in a storage EditBox through a mode button and
 * a value box: a condition in one variant, a redirect list when built with redirect true. Reading
 * storage sets the mode and value; pressing the button moves to the next mode and rewrites storage
 * with that mode's empty form; typing rewrites storage only in the simple modes. The client game
 * is booted once before the tests and each rule is built around the same storage box.
 */
package org.hp.tinkers_material_editor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.hp.tinkers_material_editor.Game;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InlineMaterialRuleTest{
	/**
	 * One storage box per test instance, shared by every rule a test builds; rule() resets it
	 * first.
	 */
	private final EditBox storage=new EditBox(new Font(),0,0,100,20,Component.m_237119_());

	@BeforeAll static void boot(@TempDir Path dir)throws Exception{new Game(dir,false);}

	/**
	 * Resets storage before building, so each new rule starts in its No condition or No redirect
	 * mode.
	 */
	private InlineMaterialRule rule(boolean redirect){storage.m_94199_(1000);storage.m_94144_("");return new InlineMaterialRule(new Font(),storage,redirect);}

	private String read(InlineMaterialRule rule,String json){
		storage.m_94144_(json);
		// Result is "mode label|value|f_93623_ of the value box", for instance "Mod
		// loaded|tconstruct|true"; the third part is false in the no-rule and Custom JSON modes.
		return rule.modeButton.m_6035_().getString()+"|"+rule.valueBox.m_94155_()+"|"+rule.valueBox.f_93623_;
	}

	private String press(InlineMaterialRule rule){rule.modeButton.m_5691_();return storage.m_94155_();}

	private String type(InlineMaterialRule rule,String value){rule.valueBox.m_94144_(value);return storage.m_94155_();}

	private boolean valid(InlineMaterialRule rule,String value){rule.valueBox.m_94144_(value);return rule.valid();}

	// stored JSON reads into mode + value; anything else stays complex and untouched
	@Test void readsFormsAndKeepsComplexJson(){
		InlineMaterialRule c=rule(false);
		assertEquals("No condition||false",read(c,""));
		assertEquals("Mod loaded|tconstruct|true",read(c,"{\"type\":\"forge:mod_loaded\",\"modid\":\"tconstruct\"}"));
		assertEquals("Item exists|minecraft:stick|true",read(c,"{\"type\":\"forge:item_exists\",\"item\":\"minecraft:stick\"}"));
		assertEquals("Tag filled|forge:ingots/iron|true",read(c,"{\"type\":\"mantle:tag_filled\",\"tag\":\"forge:ingots/iron\"}"));
		// A non-string modid or any extra key puts the JSON outside the simple forms, so it is
		// shown as Custom JSON.
		assertEquals("Custom JSON||false",read(c,"{\"type\":\"forge:mod_loaded\",\"modid\":1}"));
		assertEquals("Custom JSON||false",read(c,"{\"type\":\"forge:mod_loaded\",\"modid\":\"a\",\"x\":1}"));
		assertEquals("Custom JSON||false",read(c,"[{\"id\":\"tconstruct:iron\"}]"));
		assertEquals("Custom JSON||false",read(c,"{oops"));
		// In Custom JSON mode typing into the value box leaves storage as it was, and the rule
		// still counts as valid.
		assertEquals("{oops",type(c,"tconstruct"));
		assertTrue(c.valid());
		InlineMaterialRule r=rule(true);
		assertEquals("No redirect||false",read(r,""));
		// A redirect is simple only as a one-element array whose object holds nothing but a string
		// id; a bare object, two entries or an extra key are custom.
		assertEquals("Redirect to|tconstruct:iron|true",read(r,"[{\"id\":\"tconstruct:iron\"}]"));
		assertEquals("Custom JSON||false",read(r,"{\"id\":\"tconstruct:iron\"}"));
		assertEquals("Custom JSON||false",read(r,"[{\"id\":\"a:b\"},{\"id\":\"a:c\"}]"));
		assertEquals("Custom JSON||false",read(r,"[{\"id\":\"a:b\",\"x\":1}]"));
	}

	// mode cycling and typing write the simple forms; a tag loses its leading '#'
	@Test void writesOnCyclingAndTyping(){
		InlineMaterialRule c=rule(false);
		// Condition modes cycle none, mod loaded, item exists, tag filled, then back to none, each
		// new mode writing its form with an empty value.
		assertEquals("{\"type\":\"forge:mod_loaded\",\"modid\":\"\"}",press(c));
		assertEquals("{\"type\":\"forge:mod_loaded\",\"modid\":\"tconstruct\"}",type(c,"tconstruct"));
		assertEquals("{\"type\":\"forge:item_exists\",\"item\":\"\"}",press(c));
		assertEquals("{\"type\":\"mantle:tag_filled\",\"tag\":\"\"}",press(c));
		assertEquals("{\"type\":\"mantle:tag_filled\",\"tag\":\"forge:ingots\"}",type(c,"#forge:ingots"));
		assertEquals("",press(c));
		// Pressing from Custom JSON empties storage, which then reads back as No condition.
		read(c,"{\"type\":\"forge:and\"}");
		assertEquals("",press(c));
		assertEquals("No condition||false",read(c,storage.m_94155_()));
		InlineMaterialRule r=rule(true);
		// Redirect mode only toggles between no redirect and a one-entry array.
		assertEquals("[{\"id\":\"\"}]",press(r));
		assertEquals("[{\"id\":\"tconstruct:wood\"}]",type(r,"tconstruct:wood"));
		assertEquals("",press(r));
	}

	// valid() per mode: lowercase mod id, resource location that round-trips
	@Test void validatesEachMode(){
		InlineMaterialRule c=rule(false);
		assertTrue(c.valid());
		press(c);
		assertTrue(valid(c,"tconstruct"));
		// A mod id with an upper-case letter or a leading digit is refused.
		assertFalse(valid(c,"TConstruct"));
		assertFalse(valid(c,"1tc"));
		press(c);
		assertTrue(valid(c,"minecraft:stick"));
		// An item id needs a namespace, and an upper-case namespace is refused.
		assertFalse(valid(c,"stick"));
		assertFalse(valid(c,"Minecraft:stick"));
		press(c);
		// A tag may start with '#', which is dropped on write, but an upper-case path is refused.
		assertTrue(valid(c,"#forge:ingots/iron"));
		assertFalse(valid(c,"#forge:Ingots"));
		InlineMaterialRule r=rule(true);
		press(r);
		assertTrue(valid(r,"tconstruct:iron"));
		// A redirect target must be a plain id; the '#' of a tag form is refused.
		assertFalse(valid(r,"#tconstruct:iron"));
	}
}
