// Stand-in (stubs/) for how Tinkers' Construct 3 exposes material tags: the loaded tags, by key and by material.
package slimeknights.tconstruct.library.materials;

import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import slimeknights.tconstruct.library.materials.definition.IMaterial;

public interface MaterialTagSource {
    Stream<TagKey<IMaterial>> tagKeys();
    Stream<TagKey<IMaterial>> tagsFor(IMaterial material);
}
