package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.hp.tinkers_material_editor.config.MaterialOverride;

import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

/**
 * Edits the material input: the item or item tag that gives the material, how many are needed,
 * the value they give and an optional leftover item. Every edit goes straight into the loaded
 * override. Also holds the small JSON and box helpers the appearance and fluid controls share.
 */
final class MaterialInputControls{
	final List<EditBox> boxes=List.of(box("screen.tinkers_material_editor.input_ingredient_hint"),
		box("screen.tinkers_material_editor.input_needed_hint"),box("screen.tinkers_material_editor.input_value_hint"),
		box("screen.tinkers_material_editor.input_leftover_hint"));
	final Button modeButton;
	private final Runnable onChange;
	private MaterialOverride override;
	private boolean tag;
	/** True while load() fills the boxes, so their responders do not write back. */
	private boolean reading;

	MaterialInputControls(Runnable onChange){
		this.onChange=onChange;
		boxes.forEach(box->box.m_94151_(value->write()));
		// Switching keeps the typed id and moves it to the other ingredient key.
		modeButton=Button.m_253074_(Component.m_237119_(),button->{tag=!tag;refresh();write();}).m_253136_();
		refresh();
	}

	void load(MaterialOverride override){
		this.override=override;JsonObject input=override.getMaterialInput(),ingredient=object(input,"ingredient");
		tag=ingredient.has("tag");
		reading=true;
		try{fill(boxes,text(ingredient,tag?"tag":"item"),text(input,"needed"),text(input,"value"),text(object(input,"leftover"),"item"));}
		finally{reading=false;}
		refresh();
	}

	private void refresh(){
		modeButton.m_93666_(Component.m_237115_(tag?"screen.tinkers_material_editor.input_mode_tag":"screen.tinkers_material_editor.input_mode_item"));
	}

	private void write(){
		if(reading||override==null)return;
		JsonObject input=override.getMaterialInput();
		putObject(input,"ingredient",tag?"tag":"item",boxes.get(0).m_94155_());
		put(input,"needed",boxes.get(1).m_94155_(),true);put(input,"value",boxes.get(2).m_94155_(),true);
		putObject(input,"leftover","item",boxes.get(3).m_94155_());
		onChange.run();
	}

	void bind(SearchDropdown dropdown){
		// The supplier reads the mode each time, so the choices follow later mode switches.
		dropdown.bind(boxes.get(0),()->tag?EditorChoices.itemTags():EditorChoices.items());
		dropdown.bind(boxes.get(3),EditorChoices::items);
	}

	/** "" when the game knows no item for the material, else a new line naming them. */
	static String existingRecipesSummary(String materialId){
		MaterialVariantId variant=MaterialVariantId.tryParse(materialId);if(variant==null)return "";
		List<String> names=MaterialRecipeCache.getItems(variant).stream().filter(stack->!stack.m_41619_())
			.map(stack->stack.m_41786_().getString()).distinct().toList();
		return names.isEmpty()?"":"\n"+I18n.m_118938_("screen.tinkers_material_editor.existing_recipes",String.join(", ",names));
	}

	static EditBox box(String hintKey){
		EditBox box=new ThemedEditBox(Minecraft.m_91087_().f_91062_,0,0,100,20,Component.m_237115_(hintKey));
		box.m_94199_(256);box.m_257771_(Component.m_237115_(hintKey));
		return box;
	}

	/** Sets the boxes in order; callers hold their reading flag so no responder writes back. */
	static void fill(List<EditBox> boxes,String... values){
		for(int index=0;index<values.length;index++){boxes.get(index).m_94144_(values[index]);((ThemedEditBox)boxes.get(index)).finishChoice();}
	}

	static String text(JsonObject object,String key){
		JsonElement value=object.get(key);return value!=null&&value.isJsonPrimitive()?value.getAsString():"";
	}

	static JsonObject object(JsonObject object,String key){
		JsonElement value=object.get(key);return value!=null&&value.isJsonObject()?value.getAsJsonObject():new JsonObject();
	}

	/**
	 * Blank text removes the key. A number box stores a whole number as a JSON number and any
	 * other text as it is, so the validator can name the mistake.
	 */
	static void put(JsonObject object,String key,String text,boolean number){
		text=text.trim();
		if(text.isEmpty()){object.remove(key);return;}
		if(number)try{object.addProperty(key,Integer.parseInt(text));return;}catch(NumberFormatException ignored){}
		object.addProperty(key,text);
	}

	/** Stores {inner: text} under key, or removes key when the text is blank. */
	static void putObject(JsonObject object,String key,String inner,String text){
		JsonObject value=new JsonObject();put(value,inner,text,false);
		if(value.size()>0)object.add(key,value);else object.remove(key);
	}
}
