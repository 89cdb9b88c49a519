/*
 * Builds the option lists and localized labels that the editor's SearchDropdown widgets show,
 * reading from I18n, the Tinkers' MaterialRegistry, Forge registries, TierSortingRegistry and
 * ModList each time a method is called. Labels go through translated(), which tries a derived
 * translation key, then the raw id as a key, then the raw id itself. Stat types are turned into
 * JSON field sets from their loadables, and those sets drive the statless check. Everything is
 * static and stateless, so callers can rebuild any list whenever the registries change.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

import slimeknights.tconstruct.library.materials.IMaterialRegistry;
import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.stats.IMaterialStats;
import slimeknights.tconstruct.library.materials.stats.MaterialStatType;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;

final class EditorChoices{
	/**
	 * Sentinel value for the first modifier option when modifiers(true) is called; it stands for
	 * an explicitly empty trait list rather than any modifier id.
	 */
	static final String EMPTY_TRAITS_ID="__empty__";

	private EditorChoices(){
		
	}
	
	/**
	 * Returns the translation of key when I18n.m_118936_ accepts it; otherwise it returns the
	 * shared no_description text, so a caller never gets the raw key back.
	 */
	static String description(String key){
		return I18n.m_118936_(key)
			?I18n.m_118938_(key)
			:I18n.m_118938_("screen.tinkers_material_editor.no_description");
	}
	
	/**
	 * The empty value comes first and is labelled as the default rarity; the other four values are
	 * the lowercase rarity names.
	 */
	static List<SearchDropdown.Option> rarity(){
		return List.of(
			new SearchDropdown.Option("",I18n.m_118938_("screen.tinkers_material_editor.rarity_default")),
			new SearchDropdown.Option("common",I18n.m_118938_("screen.tinkers_material_editor.rarity_common")),
			new SearchDropdown.Option("uncommon",I18n.m_118938_("screen.tinkers_material_editor.rarity_uncommon")),
			new SearchDropdown.Option("rare",I18n.m_118938_("screen.tinkers_material_editor.rarity_rare")),
			new SearchDropdown.Option("epic",I18n.m_118938_("screen.tinkers_material_editor.rarity_epic"))
		);
	}
	
	/**
	 * The list starts with the "" default group, then, only for trait groups, the four
	 * MaterialRegistry category ids, then every registered stat type id sorted as a string. Each
	 * option's description key depends on traitGroups and, for stat groups, on whether the type is
	 * statless.
	 */
	static List<SearchDropdown.Option> stats(boolean traitGroups){
		List<SearchDropdown.Option> options=new ArrayList<>();
		options.add(new SearchDropdown.Option("",I18n.m_118938_("screen.tinkers_material_editor.default_group"),
			I18n.m_118938_(traitGroups?"screen.tinkers_material_editor.desc_trait_default_group":"screen.tinkers_material_editor.desc_stat_empty_group")));
		if(traitGroups){
			options.add(new SearchDropdown.Option(MaterialRegistry.MELEE_HARVEST.toString(),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_melee_harvest"),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_fallback_desc")));
			options.add(new SearchDropdown.Option(MaterialRegistry.RANGED.toString(),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_ranged"),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_fallback_desc")));
			options.add(new SearchDropdown.Option(MaterialRegistry.ARMOR.toString(),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_armor"),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_fallback_desc")));
			options.add(new SearchDropdown.Option(MaterialRegistry.AMMO.toString(),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_ammo"),
				I18n.m_118938_("screen.tinkers_material_editor.trait_cat_fallback_desc")));
		}
		MaterialRegistry.getInstance().getAllStatTypeIds().stream().map(Object::toString).sorted()
			.forEach(id->{
			// The && means isStatlessType, which serializes every material's stats, only runs when
			// building stat groups.
			boolean statless=!traitGroups&&isStatlessType(id);
			String descKey=traitGroups
				?"screen.tinkers_material_editor.desc_trait_stat_group"
				:(statless?"screen.tinkers_material_editor.desc_statless_group"
					:"screen.tinkers_material_editor.desc_stat_group");
			options.add(new SearchDropdown.Option(id,statGroupLabel(id),I18n.m_118938_(descKey)));
		});
		return options;
	}
	
	/**
	 * Null or blank maps to the default-group label and the four category ids to their own labels.
	 * Any other id becomes a "stat." key, e.g. "tconstruct:head" gives "stat.tconstruct.head",
	 * which then falls back through translated().
	 */
	static String statGroupLabel(String id){
		if(id==null||id.isBlank())
			return I18n.m_118938_("screen.tinkers_material_editor.default_group");
		if(id.equals(MaterialRegistry.MELEE_HARVEST.toString()))
			return I18n.m_118938_("screen.tinkers_material_editor.trait_cat_melee_harvest");
		if(id.equals(MaterialRegistry.RANGED.toString()))
			return I18n.m_118938_("screen.tinkers_material_editor.trait_cat_ranged");
		if(id.equals(MaterialRegistry.ARMOR.toString()))
			return I18n.m_118938_("screen.tinkers_material_editor.trait_cat_armor");
		if(id.equals(MaterialRegistry.AMMO.toString()))
			return I18n.m_118938_("screen.tinkers_material_editor.trait_cat_ammo");
		return translated(id,"stat."+id.replace(':','.').replace('/','.'));
	}
	
	/**
	 * Blank, unparsable or unregistered ids are never statless. A registered type is statless when
	 * statDefaults returns no fields, which also happens when serializing it throws, since
	 * statDefaults returns an empty object then.
	 */
	static boolean isStatlessType(String typeId){
		if(typeId==null||typeId.isBlank())
			return false;
		MaterialStatsId id=MaterialStatsId.tryParse(typeId);
		if(id==null)
			return false;
		MaterialStatType<IMaterialStats> type=MaterialRegistry.getInstance().getStatType(id);
		if(type==null)
			return false;
		return statDefaults(typeId).size()==0;
	}
	
	static List<SearchDropdown.Option> modifiers(boolean allowExplicitEmpty){
		List<SearchDropdown.Option> result=new ArrayList<>();
		if(allowExplicitEmpty)
			result.add(new SearchDropdown.Option(EMPTY_TRAITS_ID,
				I18n.m_118938_("screen.tinkers_material_editor.trait_explicit_empty"),
				I18n.m_118938_("screen.tinkers_material_editor.trait_explicit_empty_desc")));
		// The description key is built from the modifier id, e.g. "tconstruct:haste" gives
		// "modifier.tconstruct.haste.description".
		ModifierSuggestionProvider.loadIds().stream().map(id->new SearchDropdown.Option(id.toString(),
			ModifierSuggestionProvider.displayName(id),
			description("modifier."+id.toString().replace(':','.').replace('/','.')+".description"))).forEach(result::add);
		return result;
	}
	
	/**
	 * Keeps the order of getSortedTiers and drops tiers whose name is null. Labels use
	 * "stat.tconstruct.harvest_tier.<namespace>.<path>" and fall back to the id.
	 */
	static List<SearchDropdown.Option> miningTiers(){
		return TierSortingRegistry.getSortedTiers().stream()
			.map(TierSortingRegistry::getName)
			.filter(Objects::nonNull)
			.map(id->new SearchDropdown.Option(id.toString(),
				translated(id.toString(),"stat.tconstruct.harvest_tier."+id.toString().replace(':','.').replace('/','.'))))
			.toList();
	}
	
	/**
	 * Returns an empty object for an unparsable or unregistered type id, and also when
	 * serialization throws; only the throwing case is logged.
	 */
	static JsonObject statDefaults(String typeId){
		MaterialStatsId id=MaterialStatsId.tryParse(typeId);
		if(id==null)
			return new JsonObject();
		MaterialStatType<IMaterialStats> type=MaterialRegistry.getInstance().getStatType(id);
		if(type==null)
			return new JsonObject();
		try{
			return serializeDefaults(type);
		}catch(RuntimeException exception){
			LogUtils.getLogger().warn("Unable to read material stat fields: type={}",typeId,exception);
			return new JsonObject();
		}
	}
	
	/**
	 * Like statDefaults but without the fields added from registered materials, and any failure is
	 * dropped without logging.
	 */
	static JsonObject statBaseDefaultsOnly(String typeId){
		MaterialStatsId id=MaterialStatsId.tryParse(typeId);
		if(id==null)
			return new JsonObject();
		MaterialStatType<IMaterialStats> type=MaterialRegistry.getInstance().getStatType(id);
		if(type==null)
			return new JsonObject();
		try{
			return serializeBaseDefaultOnly(type);
		}catch(RuntimeException exception){
			return new JsonObject();
		}
	}
	
	private static <T extends IMaterialStats> JsonObject serializeBaseDefaultOnly(MaterialStatType<T> type){
		JsonObject result=new JsonObject();
		type.getLoadable().serialize(type.getDefaultStats(),result);
		return result;
	}
	
	// Default stats, extended by any fields that registered materials serialize for this type
	private static <T extends IMaterialStats> JsonObject serializeDefaults(MaterialStatType<T> type){
		JsonObject result=new JsonObject();
		type.getLoadable().serialize(type.getDefaultStats(),result);
		IMaterialRegistry registry=MaterialRegistry.getInstance();
		// Merging is first-come: keys from the default stats keep their default values, and an
		// extra key takes its value from the first material in getAllMaterials order that
		// serializes it.
		for(IMaterial material:registry.getAllMaterials()){
			Optional<T> stats=registry.getMaterialStats(material.getIdentifier(),type.getId());
			if(stats.isEmpty())
				continue;
			JsonObject actual=new JsonObject();
			type.getLoadable().serialize(stats.get(),actual);
			actual.entrySet().forEach(entry->{
				if(!result.has(entry.getKey()))
					result.add(entry.getKey(),entry.getValue().deepCopy());
			});
		}
		return result;
	}
	
	/**
	 * Null gives "". The listed fields map to existing stat or editor keys, and any other field
	 * falls back to "tool_stat.tconstruct.<field>", e.g. "durability" gives
	 * "tool_stat.tconstruct.durability".
	 */
	static String fieldTranslationKey(String field){
		if(field==null)
			return "";
		return switch(field){
			case "melee_attack","melee_damage"->"tool_stat.tconstruct.attack_damage";
			case "melee_speed"->"tool_stat.tconstruct.attack_speed";
			case "mining_tier"->"tool_stat.tconstruct.harvest_tier";
			case "toughness"->"tool_stat.tconstruct.armor_toughness";
			case "overslime_capacity"->"tool_stat.tconstruct.overslime";
			case "movement_speed"->"screen.tinkers_material_editor.field_movement_speed";
			case "protection"->"screen.tinkers_material_editor.field_protection";
			case "optional"->"screen.tinkers_material_editor.field_optional";
			default->"tool_stat.tconstruct."+field;
		};
	}
	
	static String fieldLabel(String statType,String field){
		// strip a trailing ASCII or full-width colon from the translated label
		String base=translated(field,fieldTranslationKey(field)).replaceAll("[:：]\\s*$","");
		// These handle and grip field sets must stay the same as the ones in fieldDescription so
		// that a suffixed label always comes with the multiplier description.
		if(("tconstruct:handle".equals(statType)&&Set.of("durability","mining_speed","melee_speed","melee_damage").contains(field))
			||("tconstruct:grip".equals(statType)&&Set.of("durability","melee_damage").contains(field)))
			return base+I18n.m_118938_("screen.tinkers_material_editor.multiplier_suffix");
		return base;
	}
	
	/**
	 * Checks run in order: multiplier fields, then "optional", then the mapped key plus
	 * ".description", then description() of the field's own key. E.g. "melee_attack" tries
	 * "tool_stat.tconstruct.attack_damage.description" and then
	 * "tool_stat.tconstruct.melee_attack.description", and ends at no_description if neither
	 * exists.
	 */
	static String fieldDescription(String statType,String field){
		if("tconstruct:handle".equals(statType)&&Set.of("durability","mining_speed","melee_speed","melee_damage").contains(field))
			return I18n.m_118938_("screen.tinkers_material_editor.desc_handle_multiplier");
		if("tconstruct:grip".equals(statType)&&Set.of("durability","melee_damage").contains(field))
			return I18n.m_118938_("screen.tinkers_material_editor.desc_handle_multiplier");
		if("optional".equals(field))
			return I18n.m_118938_("screen.tinkers_material_editor.desc_field_optional");
		String mappedKey=fieldTranslationKey(field)+".description";
		if(I18n.m_118936_(mappedKey))
			return I18n.m_118938_(mappedKey);
		return description("tool_stat.tconstruct."+field+".description");
	}
	
	/**
	 * Consumes the stream once and removes duplicates before sorting, so each field name yields
	 * exactly one option.
	 */
	static List<SearchDropdown.Option> fields(String statType,Stream<String> fields){
		return fields.distinct().sorted().map(field->new SearchDropdown.Option(
			field,
			fieldLabel(statType,field),
			fieldDescription(statType,field)
		)).toList();
	}
	
	/**
	 * The derived key wins over the raw id, so "material.tconstruct.iron" is looked up before
	 * "tconstruct:iron".
	 */
	static String translated(String raw,String translationKey){
		if(I18n.m_118936_(translationKey))
			return I18n.m_118938_(translationKey);
		if(I18n.m_118936_(raw))
			return I18n.m_118938_(raw);
		return raw;
	}
	
	/**
	 * Sorted by mod id, not by display name; each label shows both.
	 */
	static List<SearchDropdown.Option> mods(){
		return ModList.get().getMods().stream()
			.map(info->new SearchDropdown.Option(
				info.getModId(),
				info.getDisplayName()+" ("+info.getModId()+")"
			))
			.sorted((first,second)->first.value().compareTo(second.value()))
			.toList();
	}
	
	/**
	 * Ids are sorted in ResourceLocation order and minecraft:air is left out. An item that is
	 * missing from the registry is labelled with its id.
	 */
	static List<SearchDropdown.Option> items(){
		return ForgeRegistries.ITEMS.getKeys().stream()
			.sorted()
			.filter(id->!id.equals(ResourceLocation.fromNamespaceAndPath("minecraft","air")))
			.map(id->{
				Item item=ForgeRegistries.ITEMS.getValue(id);
			return new SearchDropdown.Option(
					id.toString(),
					item==null?id.toString():translated(id.toString(),item.m_5524_())
				);
			})
			.toList();
	}
	
	/**
	 * Returns an empty list when the registry has no tag manager. translated(id,id) shows a
	 * translation only if the tag id itself is a key.
	 */
	static List<SearchDropdown.Option> itemTags(){
		ITagManager<Item> tags=ForgeRegistries.ITEMS.tags();
		if(tags==null)
			return List.of();
		return tags.getTagNames()
			.map(tag->tag.f_203868_().toString())
			.sorted()
			.map(id->new SearchDropdown.Option(id,translated(id,id)))
			.toList();
	}
	
	static List<SearchDropdown.Option> fluids(){
		return ForgeRegistries.FLUIDS.getKeys().stream()
			.sorted()
			.map(id->{
				Fluid fluid=ForgeRegistries.FLUIDS.getValue(id);
				// Both filtered-out cases return null, and the filterNonNull step after the map
				// removes them.
				if(fluid==null||fluid==Fluids.f_76191_)
					return null;
				// only source fluids (or fluids with an empty default state)
				if(!fluid.m_76145_().m_76178_()&&!fluid.m_7444_(fluid.m_76145_()))
					return null;
				String descId=fluid.getFluidType().getDescriptionId();
				return new SearchDropdown.Option(
					id.toString(),
					translated(id.toString(),descId)
				);
			})
			.filter(Objects::nonNull)
			.toList();
	}
	
	static List<SearchDropdown.Option> fluidTags(){
		ITagManager<Fluid> tags=ForgeRegistries.FLUIDS.tags();
		if(tags==null)
			return List.of();
		return tags.getTagNames()
			.map(tag->tag.f_203868_().toString())
			.sorted()
			.map(id->new SearchDropdown.Option(id,translated(id,id)))
			.toList();
	}
	
	/**
	 * The five built-in ids are always offered. Tags from the tag source are added to the same
	 * TreeSet, which sorts them and drops duplicates; if reading the tag source throws, only the
	 * built-ins remain.
	 */
	static List<SearchDropdown.Option> materialTags(){
		Set<String> all=new TreeSet<>(Set.of(
			"tconstruct:nether",
			"tconstruct:barterable",
			"tconstruct:blazing_blood",
			"tconstruct:distant",
			"tconstruct:local"
		));
		try{
			MaterialRegistry.getTagSource().tagKeys()
				.forEach(tagKey->all.add(tagKey.f_203868_().toString()));
		}catch(RuntimeException ignored){
			
		}
		List<SearchDropdown.Option> options=new ArrayList<>();
		// The "" option comes first so that choosing it clears the tag list.
		options.add(new SearchDropdown.Option(
			"",
			I18n.m_118938_("screen.tinkers_material_editor.clear_tags")
		));
		for(String tag:all)
			options.add(new SearchDropdown.Option(tag,tag));
		return options;
	}

	/**
	 * The LinkedHashSet keeps the sorted order and drops repeated id strings. Labels use
	 * "material.<namespace>.<path>" with a fallback to the id.
	 */
	static List<SearchDropdown.Option> materials(){
		Set<String> ids=new LinkedHashSet<>();
		MaterialRegistry.getInstance().getAllMaterials().stream()
			.map(material->material.getIdentifier().toString())
			.sorted()
			.forEach(ids::add);
		return ids.stream()
			.map(id->new SearchDropdown.Option(
				id,
				translated(id,"material."+id.replace(':','.').replace('/','.'))
			))
			.toList();
	}
}
