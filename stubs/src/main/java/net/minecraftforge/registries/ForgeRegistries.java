// Stand-in for Forge 47's ForgeRegistries (stubs/): items, fluids and their tags, read from the world's content.json.
package net.minecraftforge.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.*;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.tags.ITagManager;

public final class ForgeRegistries {
    public static final Registry<Item> ITEMS = new Registry<>();
    public static final Registry<Fluid> FLUIDS = new Registry<>();

    private ForgeRegistries() {}

    // host-internal: fills both registries (and Fluids.EMPTY) from content.json
    public static void load(JsonObject content) {
        ITEMS.load(content.getAsJsonObject("items"), content.getAsJsonObject("itemTags"),
                (id, e) -> new Item(e.getAsString(), id.equals("minecraft:air")));
        FLUIDS.load(content.getAsJsonObject("fluids"), content.getAsJsonObject("fluidTags"), (id, e) -> {
            JsonObject o = e.getAsJsonObject();
            return new Fluid(o.get("type").getAsString(), !o.has("source") || o.get("source").getAsBoolean(),
                    o.has("empty") && o.get("empty").getAsBoolean());
        });
        Fluids.f_76191_ = FLUIDS.getValue(new ResourceLocation("minecraft:empty"));
    }

    public static final class Registry<V> implements IForgeRegistry<V>, ITagManager<V> {
        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
        private final Map<ResourceLocation, List<V>> tags = new LinkedHashMap<>();

        void load(JsonObject entries, JsonObject tagLists, BiFunction<String, JsonElement, V> make) {
            values.clear();
            tags.clear();
            entries.entrySet().forEach(e -> values.put(new ResourceLocation(e.getKey()), make.apply(e.getKey(), e.getValue())));
            // Tags are resolved once against the entries just loaded, and an id absent from them
            // leaves a null element rather than failing as Minecraft's tag loading does.
            tagLists.entrySet().forEach(e -> tags.put(new ResourceLocation(e.getKey()),
                    e.getValue().getAsJsonArray().asList().stream().map(v -> values.get(new ResourceLocation(v.getAsString()))).toList()));
        }

        public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(values.keySet()); }
        /**
         * An unknown key gives null here, whereas Forge's item and fluid registries return their
         * default entry, air or empty.
         */
        public V getValue(ResourceLocation key) { return values.get(key); }
        public ResourceLocation getKey(V value) {
            return values.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }
        public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }
        public ITagManager<V> tags() { return this; }
        public Stream<TagKey<V>> getTagNames() { return tags.keySet().stream().map(TagKey::new); }
        // host-internal: the tag's entries in file order (empty when unknown)
        public List<V> tag(ResourceLocation id) { return tags.getOrDefault(id, List.of()); }
    }
}
