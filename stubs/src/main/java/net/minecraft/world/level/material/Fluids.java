// Stand-in for Minecraft 1.20.1's Fluids (stubs/): the host sets EMPTY from content.json's minecraft:empty.
package net.minecraft.world.level.material;

public class Fluids {
    public static Fluid f_76191_;
}
