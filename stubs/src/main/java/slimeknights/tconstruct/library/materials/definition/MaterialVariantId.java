// Stand-in for Tinkers' Construct 3's MaterialVariantId (stubs/): the sample world has no variants, so a variant id is a material id.
package slimeknights.tconstruct.library.materials.definition;

public interface MaterialVariantId {
    static MaterialVariantId tryParse(String id) { return MaterialId.tryParse(id); }

    MaterialId getId();
}
