// Stand-in for Tinkers' Construct 3's MaterialStatType (stubs/): stats are a JSON field map over the type's defaults.
package slimeknights.tconstruct.library.materials.stats;

import com.google.gson.JsonObject;
import slimeknights.mantle.data.loadable.record.RecordLoadable;

public class MaterialStatType<T extends IMaterialStats> {
    // host-internal: every field of one material's stats for a type
    public record Stats(JsonObject fields) implements IMaterialStats {}

    private final MaterialStatsId id;
    private final JsonObject defaults;

    // host-internal
    public MaterialStatType(MaterialStatsId id, JsonObject defaults) { this.id = id; this.defaults = defaults; }

    public MaterialStatsId getId() { return id; }
    public T getDefaultStats() { return parse(new JsonObject()); }
    public RecordLoadable<T> getLoadable() {
        return (stats, json) -> ((Stats) stats).fields().entrySet().forEach(e -> json.add(e.getKey(), e.getValue().deepCopy()));
    }

    // host-internal: the defaults overlaid by the given fields
    @SuppressWarnings("unchecked")
    public T parse(JsonObject fields) {
        JsonObject all = defaults.deepCopy();
        fields.entrySet().forEach(e -> all.add(e.getKey(), e.getValue().deepCopy()));
        return (T) new Stats(all);
    }
}
