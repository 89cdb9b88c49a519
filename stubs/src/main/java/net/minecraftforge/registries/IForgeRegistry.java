// Stand-in for Forge 47's IForgeRegistry (stubs/): only the members this project calls.
package net.minecraftforge.registries;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> {
    Set<ResourceLocation> getKeys();
    V getValue(ResourceLocation key);
    ResourceLocation getKey(V value);
    boolean containsKey(ResourceLocation key);
    ITagManager<V> tags();
}
