package org.hp.tinkers_material_editor.client;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Loose search: "iron ing" finds "tconstruct:iron" named "Iron Ingot", since every word only has
 * to occur somewhere in one of the texts.
 */
final class SearchText{
	private SearchText(){
		
	}

	static boolean matches(String query,String... texts){
		if(query.isBlank())return true;
		return Arrays.stream(query.toLowerCase(Locale.ROOT).trim().split("\\s+")).allMatch(word->
			Arrays.stream(texts).filter(Objects::nonNull).anyMatch(text->text.toLowerCase(Locale.ROOT).contains(word)));
	}
}
