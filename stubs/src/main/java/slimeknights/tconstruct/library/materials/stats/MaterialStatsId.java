// Stand-in for Tinkers' Construct 3's MaterialStatsId (stubs/): only the members this project calls.
package slimeknights.tconstruct.library.materials.stats;

import net.minecraft.resources.ResourceLocation;

public class MaterialStatsId extends ResourceLocation {
    public MaterialStatsId(String namespace, String path) { super(namespace, path); }

    public static MaterialStatsId tryParse(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : new MaterialStatsId(location.m_135827_(), location.m_135815_());
    }
}
