// Stand-in for Tinkers' Construct 3's MaterialId (stubs/): only the members this project calls.
package slimeknights.tconstruct.library.materials.definition;

import net.minecraft.resources.ResourceLocation;

public class MaterialId extends ResourceLocation implements MaterialVariantId {
    public MaterialId(String namespace, String path) { super(namespace, path); }

    public static MaterialId tryParse(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : new MaterialId(location.m_135827_(), location.m_135815_());
    }

    public MaterialId getId() { return this; }
}
