// Stand-in for Forge 47's FluidType (stubs/): only the members this project calls.
package net.minecraftforge.fluids;

public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }
}
