// Stand-in for Forge 47's FluidType (stubs/): only the members this project calls.
package net.minecraftforge.fluids;

public record FluidType(String getDescriptionId) {}
