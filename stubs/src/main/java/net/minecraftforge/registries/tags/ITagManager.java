// Stand-in for Forge 47's ITagManager (stubs/): only the members this project calls.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    Stream<TagKey<V>> getTagNames();
}
