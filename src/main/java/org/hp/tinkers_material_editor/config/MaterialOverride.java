package org.hp.tinkers_material_editor.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One material's edit as the ledger keeps it: the three Tinkers documents (definition, stats,
 * traits) plus the editor's own appearance, input, fluid and tag parts.
 *
 * <p>No part is ever null: a null argument is stored as an empty object or array, so callers can
 * read any part without checks. Getters hand out the stored JSON itself, not a copy.</p>
 */
public final class MaterialOverride {

    private JsonObject definition;
    /** The stats document, {"stats": {...}}. */
    private JsonObject stats;
    /** The traits document, {"default": [...], "perStat": {...}}. */
    private JsonObject traits;
    private JsonObject appearance = new JsonObject();
    private JsonObject materialInput = new JsonObject();
    private JsonObject materialFluid = new JsonObject();
    private JsonArray tags = new JsonArray();

    public MaterialOverride() {
        this(null, null, null);
    }

    public MaterialOverride(JsonObject definition, JsonObject stats, JsonObject traits) {
        setDefinition(definition);
        setStats(stats);
        setTraits(traits);
    }

    /** Deep copy: edits to the copy never reach this override, and the other way round. */
    public MaterialOverride copy() {
        MaterialOverride copy = new MaterialOverride(definition.deepCopy(), stats.deepCopy(), traits.deepCopy());
        copy.appearance = appearance.deepCopy();
        copy.materialInput = materialInput.deepCopy();
        copy.materialFluid = materialFluid.deepCopy();
        copy.tags = tags.deepCopy();
        return copy;
    }

    public JsonObject getDefinition() { return definition; }
    public void setDefinition(JsonObject definition) { this.definition = orEmpty(definition); }

    public JsonObject getStats() { return stats; }
    public void setStats(JsonObject stats) { this.stats = orEmpty(stats); }

    public JsonObject getTraits() { return traits; }
    public void setTraits(JsonObject traits) { this.traits = orEmpty(traits); }

    public JsonObject getAppearance() { return appearance; }
    public void setAppearance(JsonObject appearance) { this.appearance = orEmpty(appearance); }

    public JsonObject getMaterialInput() { return materialInput; }
    public void setMaterialInput(JsonObject materialInput) { this.materialInput = orEmpty(materialInput); }

    public JsonObject getMaterialFluid() { return materialFluid; }
    public void setMaterialFluid(JsonObject materialFluid) { this.materialFluid = orEmpty(materialFluid); }

    public JsonArray getTags() { return tags; }
    public void setTags(JsonArray tags) { this.tags = tags == null ? new JsonArray() : tags; }

    private static JsonObject orEmpty(JsonObject object) {
        return object == null ? new JsonObject() : object;
    }
}
