// Stand-in for Minecraft 1.20.1's MultiPackResourceManager (stubs/): packs are given low -> high priority.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) { this.type = type; this.packs = List.copyOf(packs); }

    @Override public List<Resource> m_213829_(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            // Each pack's file is opened here just to test that it exists, and a failing open
            // aborts the whole lookup; Minecraft's manager builds the stack without opening any
            // file.
            try (InputStream in = pack.open(type, id)) {
                if (in != null) stack.add(new Resource(pack, () -> pack.open(type, id)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return stack;
    }

    // The top-most of each stack.
    @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> top = new TreeMap<>();
        m_214160_(path, filter).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1)));
        return top;
    }

    @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        for (PackResources pack : packs) for (String ns : pack.namespaces(type))
            pack.listResources(type, ns, path, (id, in) -> { if (filter.test(id)) found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, in)); });
        return found;
    }
}
