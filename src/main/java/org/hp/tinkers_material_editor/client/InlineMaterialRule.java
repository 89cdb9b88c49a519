/*
 * Edits a single JSON rule that is stored as text in the storage EditBox, using a mode button and
 * a value box. In the default case the rule is a load condition: none, forge:mod_loaded,
 * forge:item_exists or mantle:tag_filled. With redirect it is a one-element array holding an "id"
 * object. read() parses the storage into mode and value, and write() serializes them back. Storage
 * changes trigger a re-read and value edits trigger a write. JSON that fits none of the simple
 * shapes becomes the complex mode and is left unchanged.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class InlineMaterialRule{
	/**
	 * Mode 0 means no rule and modes 1 to 3 are the simple kinds. The complex mode marks storage
	 * JSON that the simple modes cannot represent.
	 */
	private static final int MODE_COMPLEX=4;

	final Button modeButton;
	final EditBox valueBox;
	private final EditBox storage;
	private final boolean redirect;
	private int mode;
	/**
	 * True while read() or the button sets the value box, so the value callback does not write a
	 * half-built state back into storage.
	 */
	private boolean reading;

	InlineMaterialRule(Font font,EditBox storage,boolean redirect){
		this.storage=storage;
		this.redirect=redirect;
		valueBox=new ThemedEditBox(font,0,0,250,20,
			Component.m_237115_("screen.tinkers_material_editor.resource_id"));
		valueBox.m_94199_(256);
		valueBox.m_94151_(value->{if(!reading&&mode!=MODE_COMPLEX)write();});
		modeButton=Button.m_253074_(Component.m_237119_(),button->{
			// Complex goes to 0. Otherwise modes cycle 0→1→2→3→0, or 0→1→0 with redirect, so
			// complex is never reached by clicking.
			mode=mode==MODE_COMPLEX?0:(mode+1)%(redirect?2:MODE_COMPLEX);
			reading=true;valueBox.m_94144_("");reading=false;refresh();write();
		}).m_253136_();
		storage.m_94151_(value->read());
		read();
	}

	private void read(){
		reading=true;
		try{
			JsonElement original;
			// Blank text means no rule. Unparsable text becomes an empty object, which matches no
			// shape and so ends up in the complex mode.
			try{original=storage.m_94155_().isBlank()?JsonNull.INSTANCE:JsonParser.parseString(storage.m_94155_());}
			catch(RuntimeException ignored){original=new JsonObject();}
			mode=original.isJsonNull()?0:MODE_COMPLEX;String value="";
			JsonElement entry=original;
			if(redirect&&original.isJsonArray()&&original.getAsJsonArray().size()==1)entry=original.getAsJsonArray().get(0);
			if(entry.isJsonObject()){
				JsonObject object=entry.getAsJsonObject();
				// The redirect shape must be exactly [{"id":"<string>"}]. A condition must have
				// exactly two keys, e.g. {"type":"forge:mod_loaded","modid":"examplemod"} gives
				// mode 1 with value "examplemod".
				if(redirect&&original.isJsonArray()&&original.getAsJsonArray().size()==1&&
					object.size()==1&&object.has("id")&&isString(object.get("id"))){mode=1;value=object.get("id").getAsString();}
				else if(!redirect&&object.size()==2&&object.has("type")){
					String type=string(object.get("type"));
					if(type.equals("forge:mod_loaded")&&isString(object.get("modid"))){mode=1;value=object.get("modid").getAsString();}
					else if(type.equals("forge:item_exists")&&isString(object.get("item"))){mode=2;value=object.get("item").getAsString();}
					else if(type.equals("mantle:tag_filled")&&isString(object.get("tag"))){mode=3;value=object.get("tag").getAsString();}
				}
			}
			valueBox.m_94144_(value);refresh();
		}finally{reading=false;}
	}
	
	private boolean isString(JsonElement value){
		return value!=null&&value.isJsonPrimitive()&&value.getAsJsonPrimitive().isString();
	}
	
	private String string(JsonElement value){
		return isString(value)?value.getAsString():"";
	}

	private void refresh(){
		String buttonKey,hintKey;
		if(mode==MODE_COMPLEX){buttonKey="screen.tinkers_material_editor.rule_complex";
			hintKey="screen.tinkers_material_editor.rule_hint_complex";}
		else if(mode==0){buttonKey=redirect?"screen.tinkers_material_editor.redirect_none":"screen.tinkers_material_editor.cond_none";
			hintKey="screen.tinkers_material_editor.rule_hint_none";}
		else if(redirect){buttonKey="screen.tinkers_material_editor.redirect_target";
			hintKey="screen.tinkers_material_editor.redirect_hint_target";}
		else if(mode==1){buttonKey="screen.tinkers_material_editor.cond_mod_loaded";
			hintKey="screen.tinkers_material_editor.cond_hint_mod";}
		else if(mode==2){buttonKey="screen.tinkers_material_editor.cond_item_exists";
			hintKey="screen.tinkers_material_editor.cond_hint_item";}
		else{buttonKey="screen.tinkers_material_editor.cond_tag_filled";
			hintKey="screen.tinkers_material_editor.cond_hint_tag";}
		modeButton.m_93666_(Component.m_237115_(buttonKey));
		// The value box is enabled only for modes 1 to 3.
		valueBox.f_93623_=mode>0&&mode<MODE_COMPLEX;
		valueBox.m_94186_(valueBox.f_93623_);
		valueBox.m_257771_(Component.m_237115_(hintKey));
		if(valueBox instanceof ThemedEditBox themed)themed.finishChoice();
	}

	private void write(){
		// The complex mode returns early so JSON that the form cannot represent is never
		// overwritten.
		if(mode==MODE_COMPLEX)return;String value=valueBox.m_94155_().trim();
		// A leading '#' is dropped for tags, so "#forge:ingots" is stored as "forge:ingots". Mode
		// 0 writes "".
		if(!redirect&&mode==3&&value.startsWith("#"))value=value.substring(1);
		JsonObject object=new JsonObject();String result="";
		if(mode!=0){
			if(redirect){object.addProperty("id",value);JsonArray array=new JsonArray();array.add(object);result=array.toString();}
			else if(mode==1){object.addProperty("type","forge:mod_loaded");object.addProperty("modid",value);result=object.toString();}
			else if(mode==2){object.addProperty("type","forge:item_exists");object.addProperty("item",value);result=object.toString();}
			else if(mode==3){object.addProperty("type","mantle:tag_filled");object.addProperty("tag",value);result=object.toString();}
		}
		// detach the storage listener so writing does not trigger a re-read
		storage.m_94151_(ignored->{});storage.m_94144_(result);storage.m_94151_(ignored->read());
	}

	void bind(SearchDropdown dropdown){
		// Suggestion lists follow the current mode each time: materials for a redirect target, and
		// mods, items or item tags for conditions 1 to 3.
		dropdown.bind(valueBox,()->redirect
			?(mode==1?EditorChoices.materials():List.of())
			:switch(mode){
				case 1->EditorChoices.mods();case 2->EditorChoices.items();case 3->EditorChoices.itemTags();default->List.of();});
	}

	boolean valid(){
		if(mode==0||mode==MODE_COMPLEX)return true;String value=valueBox.m_94155_().trim();
		// A mod id must start with a lowercase letter, then use only lowercase letters, digits,
		// '_', '.' or '-'. "my_mod" passes and "MyMod" fails.
		if(!redirect&&mode==1)return value.matches("[a-z][a-z0-9_.-]*");
		if(!redirect&&mode==3&&value.startsWith("#"))value=value.substring(1);
		// Any other value must parse with ResourceLocation.m_135820_ and print back unchanged.
		ResourceLocation id=ResourceLocation.m_135820_(value);return id!=null&&id.toString().equals(value);
	}
}
