// Stand-in for Forge 47's TierSortingRegistry (stubs/): the mining tiers of content.json, in their order.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;

public class TierSortingRegistry {
    private static final List<Named> TIERS = new ArrayList<>();

    private record Named(ResourceLocation name) implements Tier {}

    public static List<Tier> getSortedTiers() { return List.copyOf(TIERS); }
    public static ResourceLocation getName(Tier tier) { return tier instanceof Named n ? n.name() : null; }
    public static Tier byName(ResourceLocation name) {
        return TIERS.stream().filter(t -> t.name().equals(name)).findFirst().orElse(null);
    }

    // host-internal: tier ids, lowest first
    public static void load(List<String> ids) {
        TIERS.clear();
        ids.forEach(id -> TIERS.add(new Named(new ResourceLocation(id))));
    }
}
