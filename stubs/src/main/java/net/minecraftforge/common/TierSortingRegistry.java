// Stand-in for Forge 47's TierSortingRegistry (stubs/): the mining tiers of content.json, in their order.
package net.minecraftforge.common;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;

public class TierSortingRegistry {
    private static List<Tier> tiers = List.of();

    private record Named(ResourceLocation name) implements Tier {}

    public static List<Tier> getSortedTiers() { return tiers; }
    public static ResourceLocation getName(Tier tier) { return tier instanceof Named n ? n.name() : null; }
    public static Tier byName(ResourceLocation name) { return tiers.stream().filter(t -> getName(t).equals(name)).findFirst().orElse(null); }

    // host-internal: tier ids, lowest first
    public static void load(List<String> ids) { tiers = ids.stream().<Tier>map(id -> new Named(new ResourceLocation(id))).toList(); }
}
