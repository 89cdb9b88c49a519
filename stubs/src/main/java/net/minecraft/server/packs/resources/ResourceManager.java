// Stand-in for Minecraft 1.20.1's ResourceManager (stubs/): only the members this project calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    List<Resource> m_213829_(ResourceLocation id);
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
    Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter);
}
