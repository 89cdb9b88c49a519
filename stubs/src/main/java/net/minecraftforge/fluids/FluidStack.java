// Stand-in for Forge 47's FluidStack (stubs/): only the members this project calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

public record FluidStack(Fluid getFluid, int getAmount) {}
