// Stand-in for Minecraft 1.20.1's Fluid (stubs/): only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraftforge.fluids.FluidType;

public class Fluid {
    private final boolean source;
    private final FluidState state;
    private final FluidType type;

    public Fluid(String descriptionId, boolean source, boolean empty) {
        this.source = source;
        // One fixed state per fluid, unlike Minecraft's leveled flowing fluids.
        this.state = new FluidState(this, empty);
        this.type = new FluidType(descriptionId);
    }

    public FluidState m_76145_() { return state; }
    public boolean m_7444_(FluidState state) { return state.fluid.source; }
    public FluidType getFluidType() { return type; }
}
