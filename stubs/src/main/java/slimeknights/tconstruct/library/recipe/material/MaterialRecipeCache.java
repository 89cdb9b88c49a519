// Stand-in for Tinkers' Construct 3's MaterialRecipeCache (stubs/): the tconstruct:material recipes of the last data load.
package slimeknights.tconstruct.library.recipe.material;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public final class MaterialRecipeCache {
    // host-internal: set by MaterialRegistry.load
    public record Recipe(MaterialId material, List<ItemStack> items, int value, int needed) {}
    public static List<Recipe> recipes = List.of();

    public static List<ItemStack> getItems(MaterialVariantId material) {
        return recipes.stream().filter(r -> r.material().equals(material.getId())).flatMap(r -> r.items().stream()).toList();
    }
}
