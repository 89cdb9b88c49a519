package org.hp.tinkers_material_editor.client;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

import slimeknights.tconstruct.library.modifiers.ModifierManager;

/**
 * Modifier ids for the trait suggestions, read from the game each time so a reload shows up.
 */
final class ModifierSuggestionProvider{
	private ModifierSuggestionProvider(){
		
	}

	/** Sorted by the full "ns:path" text, not by ResourceLocation's path-first order. */
	static List<ResourceLocation> loadIds(){
		return ModifierManager.INSTANCE.getAllLocations().sorted(Comparator.comparing(ResourceLocation::toString)).toList();
	}

	/**
	 * Same key as the modifier's own name: "tconstruct:a/b" looks up "modifier.tconstruct.a.b".
	 */
	static String displayName(ResourceLocation id){
		String key="modifier."+id.m_135827_()+"."+id.m_135815_().replace('/','.');
		return I18n.m_118936_(key)?I18n.m_118938_(key):id.toString();
	}
}
