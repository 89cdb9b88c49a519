// Stand-in for Tinkers' Construct 3's MaterialTooltipCache (stubs/): names only, no colours.
package slimeknights.tconstruct.library.client.materials;

import net.minecraft.network.chat.Component;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public final class MaterialTooltipCache {
    /**
     * Builds a new component on every call and keeps none, unlike Tinkers' Construct, whose
     * version caches display names.
     */
    public static Component getColoredDisplayName(MaterialVariantId material) {
        MaterialId id = material.getId();
        return Component.m_237115_("material." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }
}
