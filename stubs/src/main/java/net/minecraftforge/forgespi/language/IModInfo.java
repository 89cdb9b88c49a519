// Stand-in for Forge 47's IModInfo (stubs/): only the members this project calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
    String getDisplayName();
}
