/*
 * Keeps the cast-fluid part of the loaded override in step with four boxes and two toggle buttons.
 * load() reads the JSON into the boxes with the reading flag set, so nothing writes back during
 * the fill. After that, each keystroke or button press runs write(), which rebuilds the part from
 * every box and then runs onChange. A mode switch or melting toggle first relabels its button
 * through refresh(). existingFluidSummary() is separate and reports what the game already casts
 * the material from.
 */
package org.hp.tinkers_material_editor.client;

import static org.hp.tinkers_material_editor.client.MaterialInputControls.box;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.fill;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.object;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.put;
import static org.hp.tinkers_material_editor.client.MaterialInputControls.text;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.hp.tinkers_material_editor.config.MaterialOverride;

import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.recipe.casting.material.MaterialCastingLookup;

/**
 * Edits the fluid that casts the material: fluid or fluid tag with its amount, the temperature,
 * an optional composite input material and whether the material also melts back. Every edit goes
 * straight into the loaded override.
 */
final class MaterialFluidControls{
	/**
	 * Index order is relied on by load(), write() and bind(): 0 fluid or tag id, 1 amount, 2
	 * temperature, 3 composite material.
	 */
	final List<EditBox> boxes=List.of(box("screen.tinkers_material_editor.fluid_id_hint"),
		box("screen.tinkers_material_editor.fluid_amount_hint"),box("screen.tinkers_material_editor.fluid_temp_hint"),
		box("screen.tinkers_material_editor.fluid_composite_hint"));
	final Button modeButton;
	final Button meltingButton;
	/**
	 * Run after every real write, so the owner can react to the changed override.
	 */
	private final Runnable onChange;
	private MaterialOverride override;
	/**
	 * Chooses whether box 0 is stored under "tag" or "fluid", and which choice list it offers.
	 */
	private boolean tag;
	private boolean melting;
	/** True while load() fills the boxes, so their responders do not write back. */
	private boolean reading;

	MaterialFluidControls(Runnable onChange){
		this.onChange=onChange;
		boxes.forEach(box->box.m_94151_(value->write()));
		// The typed id is kept and rewritten right away under the other key.
		modeButton=Button.m_253074_(Component.m_237119_(),button->{tag=!tag;refresh();write();}).m_253136_();
		meltingButton=Button.m_253074_(Component.m_237119_(),button->{melting=!melting;refresh();write();}).m_253136_();
		refresh();
	}

	void load(MaterialOverride override){
		this.override=override;JsonObject data=override.getMaterialFluid(),fluid=object(data,"fluid");
		// Melting counts as on only when the stored value reads "true"; a missing key means off.
		tag=fluid.has("tag");melting=text(data,"melting").equals("true");
		reading=true;
		// The id is read from the key that matches the detected mode, so a stored tag fills box 0.
		try{fill(boxes,text(fluid,tag?"tag":"fluid"),text(fluid,"amount"),text(data,"temperature"),text(data,"composite"));}
		finally{reading=false;}
		refresh();
	}

	private void refresh(){
		modeButton.m_93666_(Component.m_237115_(tag?"screen.tinkers_material_editor.fluid_mode_tag":"screen.tinkers_material_editor.fluid_mode_fluid"));
		meltingButton.m_93666_(Component.m_237110_("screen.tinkers_material_editor.fluid_melting",
			Component.m_237115_(melting?"screen.tinkers_material_editor.operation_on":"screen.tinkers_material_editor.operation_off")));
	}

	private void write(){
		if(reading||override==null)return;
		// The fluid object is rebuilt on every write, so switching mode drops the key of the other
		// mode.
		JsonObject data=override.getMaterialFluid(),fluid=new JsonObject();
		// The amount is stored as a JSON number when it is a whole number; a blank box removes the
		// key.
		put(fluid,tag?"tag":"fluid",boxes.get(0).m_94155_(),false);put(fluid,"amount",boxes.get(1).m_94155_(),true);
		if(fluid.size()>0)data.add("fluid",fluid);else data.remove("fluid");
		put(data,"temperature",boxes.get(2).m_94155_(),true);put(data,"composite",boxes.get(3).m_94155_(),false);
		// Melting off is only written beside other fluid data, so an all-clear form removes the part.
		if(melting||data.has("fluid")||data.has("temperature")||data.has("composite"))data.addProperty("melting",melting);
		else data.remove("melting");
		onChange.run();
	}

	void bind(SearchDropdown dropdown){
		// The mode is read on each open, so after a switch the list offers tags or fluids to
		// match.
		dropdown.bind(boxes.get(0),()->tag?EditorChoices.fluidTags():EditorChoices.fluids());
		dropdown.bind(boxes.get(3),EditorChoices::materials);
	}

	/** "" when the game casts the material from nothing, else a line per casting recipe. */
	static String existingFluidSummary(String materialId){
		// An unparsable id gives "", the same as a material with no casting recipe.
		MaterialVariantId variant=MaterialVariantId.tryParse(materialId);if(variant==null)return "";
		StringBuilder summary=new StringBuilder();
		for(var recipe:MaterialCastingLookup.getCastingFluids(variant)){
			// Recipes with no fluids add nothing, so a material cast only from such recipes still
			// reports "".
			var fluids=recipe.getFluids();if(fluids.isEmpty())continue;
			// Each recipe adds a line starting with a newline and lists its distinct fluid names,
			// but shows only the first fluid's amount beside the recipe's temperature.
			summary.append('\n').append(I18n.m_118938_("screen.tinkers_material_editor.existing_fluid",
				fluids.stream().map(stack->I18n.m_118938_(stack.getFluid().getFluidType().getDescriptionId())).distinct().collect(Collectors.joining(", ")),
				fluids.get(0).getAmount(),recipe.getTemperature()));
		}
		return summary.toString();
	}
}
