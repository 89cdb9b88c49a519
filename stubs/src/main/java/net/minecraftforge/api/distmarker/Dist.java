// Stand-in for Forge 47's Dist (stubs/): only the members this project calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT;

    public boolean isClient() { return this == CLIENT; }
}
