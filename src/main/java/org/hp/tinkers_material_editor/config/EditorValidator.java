/*
 * Walks an override part by part and collects every finding in one list rather than stopping at
 * the first. Malformed ids, rarities and counts become errors; ids that parse but that the Forge
 * item and fluid registries, the Tinkers stat registry, the tier registry or the modifier manager
 * don't know become warnings. The helpers turn absent and JSON-null fields into no-ops and a
 * missing sub-object into an empty one, so a sparse override is checked only on what it sets.
 */
package org.hp.tinkers_material_editor.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.hp.tinkers_material_editor.config.ValidationIssue.Severity;

import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;

/**
 * Checks an override before it is saved. Errors are what would make the game reject the pack's
 * files; warnings are ids the running game doesn't know (they may come from a mod not loaded now).
 */
public final class EditorValidator {

    /**
     * Rarity is matched as written, so "Epic" fails; the error quotes the value's text, which for
     * an object is its JSON.
     */
    private static final Set<String> RARITIES = Set.of("common", "uncommon", "rare", "epic");

    private EditorValidator() {}

    /**
     * Issues come out in form order: id, definition, tags, appearance, input, fluid, stats,
     * traits. An empty override can only yield bad_id for the id itself, since every other check
     * needs a field to be present.
     */
    public static List<ValidationIssue> validateMaterial(String id, MaterialOverride override) {
        List<ValidationIssue> issues = new ArrayList<>();
        resourceId(issues, id);

        JsonObject definition = override.getDefinition();
        JsonElement rarity = definition.get("rarity");
        if (rarity != null && !RARITIES.contains(text(rarity))) add(issues, Severity.ERROR, "rarity", text(rarity));
        condition(issues, definition.get("condition"));
        // Redirect entries that are not objects are skipped without an issue; for the rest only
        // the id and the condition are checked.
        if (definition.get("redirect") instanceof JsonArray redirects) {
            for (JsonElement redirect : redirects) {
                if (!(redirect instanceof JsonObject entry)) continue;
                resourceId(issues, entry.get("id"));
                condition(issues, entry.get("condition"));
            }
        }
        override.getTags().forEach(tag -> resourceId(issues, tag));

        JsonObject appearance = override.getAppearance();
        registered(issues, appearance.get("item"), ForgeRegistries.ITEMS, "unknown_item");
        // A null texture means "no unique texture", which is fine.
        if (appearance.get("render") instanceof JsonObject render) resourceId(issues, render.get("texture"));

        JsonObject input = override.getMaterialInput();
        // object() hands back a fresh empty object when ingredient is absent or not an object, so
        // the lookups below just find nothing.
        JsonObject ingredient = object(input, "ingredient");
        registered(issues, ingredient.get("item"), ForgeRegistries.ITEMS, "unknown_item");
        resourceId(issues, ingredient.get("tag"));
        registered(issues, object(input, "leftover").get("item"), ForgeRegistries.ITEMS, "unknown_item");
        // needed/value without an ingredient would write a recipe that gives nothing.
        if (!ingredient.has("item") && !ingredient.has("tag") && (input.has("needed") || input.has("value"))) {
            add(issues, Severity.ERROR, "ingredient_missing", id);
        }
        wholeNumber(issues, input, "needed");
        wholeNumber(issues, input, "value");

        JsonObject fluid = override.getMaterialFluid();
        JsonObject fluidStack = object(fluid, "fluid");
        registered(issues, fluidStack.get("fluid"), ForgeRegistries.FLUIDS, "unknown_fluid");
        resourceId(issues, fluidStack.get("tag"));
        resourceId(issues, fluid.get("composite"));
        wholeNumber(issues, fluidStack, "amount");
        wholeNumber(issues, fluid, "temperature");
        // Melting gives back one fluid; a tag names no single fluid.
        if (fluidStack.has("tag") && fluid.has("melting") && fluid.get("melting").getAsBoolean()) {
            add(issues, Severity.ERROR, "melting_tag", text(fluidStack.get("tag")));
        }

        if (override.getStats().get("stats") instanceof JsonObject stats) {
            for (Map.Entry<String, JsonElement> group : stats.entrySet()) {
                // tryParse runs only on keys that already passed the id check, so a malformed key
                // gives one bad_id and no stat-type warning.
                MaterialStatsId type = resourceId(issues, group.getKey()) == null ? null : MaterialStatsId.tryParse(group.getKey());
                if (type != null && MaterialRegistry.getInstance().getStatType(type) == null) {
                    add(issues, Severity.WARNING, "unknown_stat_type", group.getKey());
                }
                // A group set to JSON null, which removes a base group, or one without mining_tier
                // skips the tier check.
                JsonElement tier = group.getValue() instanceof JsonObject fields ? fields.get("mining_tier") : null;
                if (tier == null) continue;
                // A tier that is not even a well-formed id is reported as unknown_tier, a warning,
                // not as bad_id.
                ResourceLocation tierId = ResourceLocation.m_135820_(text(tier));
                if (tierId == null || TierSortingRegistry.byName(tierId) == null) add(issues, Severity.WARNING, "unknown_tier", text(tier));
            }
        }

        // Known modifier ids are gathered once per call, so each trait check below is a set
        // lookup.
        Set<ResourceLocation> modifiers = ModifierManager.INSTANCE.getAllLocations().collect(Collectors.toSet());
        List<JsonElement> traitGroups = new ArrayList<>();
        traitGroups.add(override.getTraits().get("default"));
        if (override.getTraits().get("perStat") instanceof JsonObject perStat) {
            // Per-stat keys are stat group ids and must parse; their arrays join default in the
            // same modifier check.
            perStat.keySet().forEach(group -> resourceId(issues, group));
            traitGroups.addAll(perStat.asMap().values());
        }
        for (JsonElement group : traitGroups) {
            if (!(group instanceof JsonArray traits)) continue;
            for (JsonElement trait : traits) {
                if (!(trait instanceof JsonObject object) || !object.has("name")) continue;
                String name = text(object.get("name"));
                // __empty__ is a marker, not a modifier id, so it is neither parsed nor looked up.
                if (name.equals("__empty__")) continue;
                ResourceLocation modifier = resourceId(issues, name);
                if (modifier != null && !modifiers.contains(modifier)) add(issues, Severity.WARNING, "unknown_modifier", name);
            }
        }
        return issues;
    }

    /** Conditions name their subject by type plus an item or a tag; all three must be ids. */
    private static void condition(List<ValidationIssue> issues, JsonElement condition) {
        if (!(condition instanceof JsonObject object)) return;
        for (String key : List.of("type", "item", "tag")) resourceId(issues, object.get(key));
    }

    /** An id that parses but isn't in the registry is only a warning. */
    private static void registered(List<ValidationIssue> issues, JsonElement value, IForgeRegistry<?> registry, String key) {
        // Absent or JSON null means no value; a malformed id gives bad_id and stops there, and
        // only a well-formed one is looked up in the registry.
        ResourceLocation id = value == null || value.isJsonNull() ? null : resourceId(issues, text(value));
        if (id != null && !registry.containsKey(id)) add(issues, Severity.WARNING, key, id.toString());
    }

    private static void resourceId(List<ValidationIssue> issues, JsonElement value) {
        if (value != null && !value.isJsonNull()) resourceId(issues, text(value));
    }

    private static ResourceLocation resourceId(List<ValidationIssue> issues, String value) {
        // A null result is the only sign of a malformed id; callers use the returned null to skip
        // registry lookups.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) add(issues, Severity.ERROR, "bad_id", value);
        return id;
    }

    /** The game reads these as ints and refuses zero or less. */
    private static void wholeNumber(List<ValidationIssue> issues, JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null) return;
        // Non-numbers, including a number written as a string like "2", become null and fail.
        BigDecimal number = value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsBigDecimal() : null;
        // Examples: 2 passes; 2.0 passes because stripping trailing zeros gives scale 0; 1.5 has
        // scale 1 and fails; 0 and -3 are below one and fail.
        if (number == null || number.compareTo(BigDecimal.ONE) < 0 || number.stripTrailingZeros().scale() > 0) {
            add(issues, Severity.ERROR, "whole_number", key, text(value));
        }
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent.get(key) instanceof JsonObject child ? child : new JsonObject();
    }

    private static String text(JsonElement value) {
        // Strings come back bare; objects and arrays come back as JSON text and JSON null as
        // "null", so any value can be quoted in a message.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static void add(List<ValidationIssue> issues, Severity severity, String key, Object... args) {
        // The args fill the translated message's placeholders; whole_number passes two, the field
        // name then its value.
        issues.add(new ValidationIssue(severity, I18n.m_118938_("screen.tinkers_material_editor.validation." + key, args)));
    }
}
