// Stand-in for Tinkers' Construct 3's MaterialFluidRecipe (stubs/): also holds the host's melting recipes (input null).
package slimeknights.tconstruct.library.recipe.casting.material;

import java.util.List;
import net.minecraftforge.fluids.FluidStack;
import slimeknights.tconstruct.library.materials.definition.MaterialId;

public record MaterialFluidRecipe(MaterialId output, MaterialId input, List<FluidStack> getFluids, int getTemperature) {}
