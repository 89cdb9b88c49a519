// Stand-in for Minecraft 1.20.1's MinecraftServer (stubs/): its data packs and the Tinkers' registries they feed.
package net.minecraft.server;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import slimeknights.tconstruct.library.materials.MaterialRegistry;

public class MinecraftServer {
    private final PackRepository packs;
    private ResourceManager resources;

    // host-internal: scans the packs and loads the selected ones
    public MinecraftServer(PackRepository packs, Collection<String> selected) {
        this.packs = packs;
        packs.m_10506_();
        m_129861_(selected);
    }

    public ResourceManager m_177941_() { return resources; }
    public PackRepository m_129891_() { return packs; }

    /**
     * Runs at once and feeds only MaterialRegistry, returning an already completed future.
     * Minecraft reloads every data listener asynchronously.
     */
    public CompletableFuture<Void> m_129861_(Collection<String> selectedIds) {
        packs.m_10509_(selectedIds);
        resources = new MultiPackResourceManager(PackType.SERVER_DATA, packs.m_10524_().stream().map(Pack::m_10445_).toList());
        MaterialRegistry.load(resources);
        return CompletableFuture.completedFuture(null);
    }
}
