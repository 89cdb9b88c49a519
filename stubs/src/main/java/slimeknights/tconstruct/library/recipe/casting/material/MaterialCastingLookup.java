// Stand-in for Tinkers' Construct 3's MaterialCastingLookup (stubs/): the casting and melting recipes of the last data load.
package slimeknights.tconstruct.library.recipe.casting.material;

import java.util.List;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public final class MaterialCastingLookup {
    // host-internal: set by MaterialRegistry.load
    public static List<MaterialFluidRecipe> casting = List.of(), melting = List.of();

    public static List<MaterialFluidRecipe> getCastingFluids(MaterialVariantId material) {
        return casting.stream().filter(r -> r.output().equals(material.getId())).toList();
    }
}
