// Stand-in for Minecraft 1.20.1's PackSource (stubs/): only the members this project calls.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource f_10528_ = new PackSource() {};
}
