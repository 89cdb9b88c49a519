// Stand-in for Minecraft 1.20.1's FluidState (stubs/): only the members this project calls.
package net.minecraft.world.level.material;

public class FluidState {
    final Fluid fluid;
    private final boolean empty;

    FluidState(Fluid fluid, boolean empty) { this.fluid = fluid; this.empty = empty; }

    public boolean m_76178_() { return empty; }
}
