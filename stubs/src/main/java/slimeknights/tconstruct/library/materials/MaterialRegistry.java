// Stand-in for Tinkers' Construct 3's MaterialRegistry (stubs/): stat types from content.json; materials, stats, traits,
// material tags and material recipes loaded from the server's data packs.
package slimeknights.tconstruct.library.materials;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.Reader;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.stats.IMaterialStats;
import slimeknights.tconstruct.library.materials.stats.MaterialStatType;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;
import slimeknights.tconstruct.library.recipe.casting.material.MaterialCastingLookup;
import slimeknights.tconstruct.library.recipe.casting.material.MaterialFluidRecipe;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

public final class MaterialRegistry {
    public static final MaterialStatsId MELEE_HARVEST = new MaterialStatsId("tconstruct", "melee_harvest"),
            RANGED = new MaterialStatsId("tconstruct", "ranged"), ARMOR = new MaterialStatsId("tconstruct", "armor"),
            AMMO = new MaterialStatsId("tconstruct", "ammo");
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIR = "tinkering/materials/";
    private static final Map<MaterialStatsId, MaterialStatType<?>> STAT_TYPES = new LinkedHashMap<>();
    private static Loaded instance = new Loaded();

    public static IMaterialRegistry getInstance() { return instance; }
    public static IMaterial getMaterial(MaterialId id) { return instance.getMaterial(id); }
    public static MaterialTagSource getTagSource() { return instance; }

    // host-internal: the material's top-most traits file, null when it has none
    public static JsonObject traits(MaterialId id) { return instance.traits.get(id); }

    // What one data load gave.
    private static final class Loaded implements IMaterialRegistry, MaterialTagSource {
        private final Map<MaterialId, IMaterial> materials = new LinkedHashMap<>();
        private final Map<MaterialId, Map<MaterialStatsId, IMaterialStats>> stats = new HashMap<>();
        private final Map<MaterialId, JsonObject> traits = new HashMap<>();
        private final Map<ResourceLocation, Set<MaterialId>> tags = new TreeMap<>();

        public Collection<IMaterial> getAllMaterials() { return Collections.unmodifiableCollection(materials.values()); }
        public IMaterial getMaterial(MaterialId id) { return materials.getOrDefault(id, IMaterial.UNKNOWN); }
        public Collection<MaterialStatsId> getAllStatTypeIds() { return Collections.unmodifiableSet(STAT_TYPES.keySet()); }

        @SuppressWarnings("unchecked")
        public <T extends IMaterialStats> MaterialStatType<T> getStatType(MaterialStatsId id) { return (MaterialStatType<T>) STAT_TYPES.get(id); }

        @SuppressWarnings("unchecked")
        public <T extends IMaterialStats> Optional<T> getMaterialStats(MaterialId material, MaterialStatsId type) {
            return Optional.ofNullable((T) stats.getOrDefault(material, Map.of()).get(type));
        }

        public Stream<TagKey<IMaterial>> tagKeys() { return tags.keySet().stream().map(TagKey::new); }
        public Stream<TagKey<IMaterial>> tagsFor(IMaterial material) {
            return tags.entrySet().stream().filter(e -> e.getValue().contains(material.getIdentifier())).map(e -> new TagKey<>(e.getKey()));
        }
    }

    // host-internal: stat type id -> default fields; forgets the last data load (a new game starts)
    public static void loadStatTypes(JsonObject types) {
        instance = new Loaded();
        MaterialRecipeCache.recipes = List.of();
        MaterialCastingLookup.casting = MaterialCastingLookup.melting = List.of();
        STAT_TYPES.clear();
        types.entrySet().forEach(e -> {
            MaterialStatsId id = MaterialStatsId.tryParse(e.getKey());
            STAT_TYPES.put(id, new MaterialStatType<>(id, e.getValue().getAsJsonObject()));
        });
    }

    // host-internal: what Tinkers' sync gives a client without the server: materials, stats, traits and material tags
    public static void sync(ResourceManager rm) {
        Loaded r = new Loaded();
        each(DIR + "definition", rm::m_214159_, (id, res) -> {
            JsonObject o = read(res);
            // Only a single condition of the three types in test is understood; Forge's forge:and,
            // forge:or and forge:not, or any other type, throw, so each logs and skips that
            // material.
            if (o.has("condition") && !test(o.getAsJsonObject("condition"))) return;
            r.materials.put(id, new IMaterial.Definition(id, o.has("tier") ? o.get("tier").getAsInt() : 0,
                    o.has("sortOrder") ? o.get("sortOrder").getAsInt() : 100, o.get("craftable").getAsBoolean(),
                    o.has("hidden") && o.get("hidden").getAsBoolean()));
        });
        // Stats fold low -> high per stat type; a null value drops the type again.
        each(DIR + "stats", rm::m_214160_, (id, stack) -> {
            if (!r.materials.containsKey(id)) return;
            JsonObject folded = new JsonObject();
            for (Resource res : stack) read(res).getAsJsonObject("stats").entrySet().forEach(e -> folded.add(e.getKey(), e.getValue()));
            Map<MaterialStatsId, IMaterialStats> map = new LinkedHashMap<>();
            folded.entrySet().forEach(e -> {
                MaterialStatType<?> type = STAT_TYPES.get(MaterialStatsId.tryParse(e.getKey()));
                if (type != null && !e.getValue().isJsonNull()) map.put(type.getId(), type.parse(e.getValue().getAsJsonObject()));
            });
            r.stats.put(id, map);
        });
        each(DIR + "traits", rm::m_214159_, (id, res) -> {
            // Traits stay as the top-most file's raw JSON and are not parsed into modifier entries
            // as in Tinkers.
            if (r.materials.containsKey(id)) r.traits.put(id, read(res));
        });
        each("tinkering/tags/materials", rm::m_214160_, (id, stack) -> {
            Set<MaterialId> values = new LinkedHashSet<>();
            for (Resource res : stack) {
                JsonObject o = read(res);
                if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
                // Each value is read as a plain material id: a #tag reference is not expanded, and
                // an object entry with id and required throws, dropping the whole tag, where
                // Minecraft's tag loader accepts both.
                o.getAsJsonArray("values").forEach(v -> values.add(material(v.getAsString())));
            }
            r.tags.put(id, values);
        });
        instance = r;
    }

    // host-internal: reads everything anew from the server's data; a file that fails is logged and skipped
    public static void load(ResourceManager rm) {
        sync(rm);
        List<MaterialRecipeCache.Recipe> items = new ArrayList<>();
        List<MaterialFluidRecipe> casting = new ArrayList<>(), melting = new ArrayList<>();
        each("recipes", rm::m_214159_, (id, res) -> {
            JsonObject o = read(res);
            // A recipe's conditions array is not checked, so recipes Forge would skip still load
            // here; types other than these three are ignored.
            switch (o.get("type").getAsString()) {
                case "tconstruct:material" -> {
                    JsonObject in = o.getAsJsonObject("ingredient");
                    // An ingredient must be one object with tag or item; an array, as Minecraft
                    // allows, throws and the recipe is skipped.
                    List<Item> matching = in.has("tag") ? ForgeRegistries.ITEMS.tag(location(in, "tag")) : List.of(item(location(in, "item")));
                    items.add(new MaterialRecipeCache.Recipe(material(o.get("material").getAsString()), matching.stream().map(ItemStack::new).toList(),
                            o.has("value") ? o.get("value").getAsInt() : 1, o.has("needed") ? o.get("needed").getAsInt() : 1));
                }
                case "tconstruct:material_fluid" -> casting.add(new MaterialFluidRecipe(material(o.get("output").getAsString()),
                        o.has("input") ? material(o.get("input").getAsString()) : null, List.of(fluid(o.getAsJsonObject("fluid"))), o.get("temperature").getAsInt()));
                case "tconstruct:material_melting" -> melting.add(new MaterialFluidRecipe(material(o.get("input").getAsString()), null,
                        List.of(fluid(o.getAsJsonObject("result"))), o.get("temperature").getAsInt()));
                default -> {}
            }
        });
        MaterialRecipeCache.recipes = items;
        MaterialCastingLookup.casting = casting;
        MaterialCastingLookup.melting = melting;
    }

    private interface Step<T> { void accept(MaterialId id, T file) throws Exception; }

    // Calls step per JSON file of folder, with the id below it ("tconstruct:tinkering/materials/stats/iron.json" -> tconstruct:iron).
    private static <T> void each(String folder, BiFunction<String, Predicate<ResourceLocation>, Map<ResourceLocation, T>> list, Step<T> step) {
        list.apply(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, res) -> {
            String path = file.m_135815_();
            try {
                step.accept(new MaterialId(file.m_135827_(), path.substring(folder.length() + 1, path.length() - 5)), res);
            } catch (Exception e) {
                LOGGER.error("Couldn't load {}: {}", file, e.toString());
            }
        });
    }

    private static JsonObject read(Resource res) throws IOException {
        try (Reader in = res.m_215508_()) { return JsonParser.parseReader(in).getAsJsonObject(); }
    }

    private static boolean test(JsonObject condition) {
        return switch (condition.get("type").getAsString()) {
            case "forge:mod_loaded" -> ModList.get().isLoaded(condition.get("modid").getAsString());
            case "forge:item_exists" -> ForgeRegistries.ITEMS.containsKey(location(condition, "item"));
            case "mantle:tag_filled" -> !ForgeRegistries.ITEMS.tag(location(condition, "tag")).isEmpty();
            default -> throw new IllegalArgumentException("Unknown condition type " + condition.get("type"));
        };
    }

    private static ResourceLocation location(JsonObject o, String key) { return new ResourceLocation(o.get(key).getAsString()); }

    private static MaterialId material(String id) {
        ResourceLocation l = new ResourceLocation(id);
        return new MaterialId(l.m_135827_(), l.m_135815_());
    }

    private static Item item(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    private static FluidStack fluid(JsonObject o) {
        // A fluid tag is cut to its first entry, and an empty tag throws, skipping the recipe;
        // Tinkers' fluid ingredients match every fluid of the tag.
        Fluid fluid = o.has("tag") ? ForgeRegistries.FLUIDS.tag(location(o, "tag")).get(0) : ForgeRegistries.FLUIDS.getValue(location(o, "fluid"));
        if (fluid == null) throw new IllegalArgumentException("Unknown fluid in " + o);
        return new FluidStack(fluid, o.get("amount").getAsInt());
    }
}
