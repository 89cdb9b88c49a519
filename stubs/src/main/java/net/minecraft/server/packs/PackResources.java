// Stand-in for Minecraft 1.20.1's PackResources (stubs/): the host's own small pack interface.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources {
    String m_8017_();

    /** Null when the pack has no such file. */
    InputStream open(PackType type, ResourceLocation id) throws IOException;

    /** Every file under type/namespace/path/, recursively. */
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> out);

    /** A file beside assets/ and data/, such as pack.mcmeta; null when absent. */
    InputStream openRoot(String file) throws IOException;

    Set<String> namespaces(PackType type);
}
