package org.hp.tinkers_material_editor.client;

import static org.hp.tinkers_material_editor.client.MaterialInputControls.box;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.fill;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.object;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.put;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.hp.tinkers_material_editor.config.MaterialOverride;

/**
 * Edits the display item, name and render info of a material. Every edit goes straight into the
 * loaded override's appearance; blank boxes remove their keys.
 */
final class MaterialAppearanceControls{
	final List<EditBox> boxes=List.of(box("screen.tinkers_material_editor.app_item_hint"),
		box("screen.tinkers_material_editor.app_name_hint"),box("screen.tinkers_material_editor.app_color_hint"),
		box("screen.tinkers_material_editor.app_fallbacks_hint"),box("screen.tinkers_material_editor.app_texture_hint"),
		box("screen.tinkers_material_editor.app_luminosity_hint"));
	final Button modeButton;
	private MaterialOverride override;
	private String materialId="";
	/** 0 the material's own texture (no key), 1 the texture box, 2 tint only (skipUniqueTexture). */
	private int mode;
	/** True while load() or a mode switch fills the boxes, so their responders do not write back. */
	private boolean reading;

	MaterialAppearanceControls(){
		boxes.forEach(box->box.m_94151_(value->write()));
		// The texture box only counts in mode 1, so every switch starts it empty.
		modeButton=Button.m_253074_(Component.m_237119_(),button->{
			mode=(mode+1)%3;reading=true;boxes.get(4).m_94144_("");reading=false;refresh();write();
		}).m_253136_();
		refresh();
	}

	void load(String materialId,MaterialOverride override){
		this.materialId=materialId;this.override=override;
		JsonObject appearance=override.getAppearance(),render=object(appearance,"render");
		// A JSON null texture is the newer form of skipUniqueTexture.
		JsonElement texture=render.get("texture");
		mode=texture!=null&&texture.isJsonPrimitive()?1:texture!=null&&texture.isJsonNull()||text(render,"skipUniqueTexture").equals("true")?2:0;
		List<String> fallbacks=new ArrayList<>();
		if(render.get("fallbacks") instanceof JsonArray array)array.forEach(name->{if(name.isJsonPrimitive())fallbacks.add(name.getAsString());});
		reading=true;
		try{fill(boxes,text(appearance,"item"),text(appearance,"name"),text(render,"color"),String.join(", ",fallbacks),
			mode==1?texture.getAsString():"",text(render,"luminosity"));}
		finally{reading=false;}
		refresh();
	}

	private void refresh(){
		modeButton.m_93666_(Component.m_237115_(mode==1?"screen.tinkers_material_editor.app_texture_box"
			:mode==2?"screen.tinkers_material_editor.app_texture_tint":"screen.tinkers_material_editor.app_texture_own"));
		EditBox texture=boxes.get(4);texture.f_93623_=mode==1;texture.m_94186_(mode==1);
		// Without a texture key the game uses the material id, so the empty box shows it.
		((ThemedEditBox)texture).setEmptyLabel(mode==2?null:Component.m_237113_(materialId));
	}

	private String value(int index){
		return boxes.get(index).m_94155_().trim();
	}

	private void write(){
		if(reading||override==null)return;
		JsonObject appearance=override.getAppearance(),render=object(appearance,"render");
		put(appearance,"item",value(0),false);put(appearance,"name",value(1),false);put(render,"color",value(2),false);
		JsonArray fallbacks=new JsonArray();
		for(String name:value(3).split(","))if(!name.isBlank())fallbacks.add(name.trim());
		if(fallbacks.isEmpty())render.remove("fallbacks");else render.add("fallbacks",fallbacks);
		if(mode==1)put(render,"texture",value(4),false);else render.remove("texture");
		if(mode==2)render.addProperty("skipUniqueTexture",true);else render.remove("skipUniqueTexture");
		put(render,"luminosity",value(5),true);
		if(render.size()>0)appearance.add("render",render);else appearance.remove("render");
	}

	void bind(SearchDropdown dropdown){
		dropdown.bind(boxes.get(0),EditorChoices::items);
	}

	/** Blank boxes are fine; luminosity must be a whole number from 0 to 15. */
	boolean valid(){
		return value(2).matches("|[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?")&&value(5).matches("|0?[0-9]|1[0-5]")
			&&id(value(0))&&id(value(4));
	}

	private static boolean id(String text){
		return text.isEmpty()||ResourceLocation.m_135820_(text)!=null;
	}
}
