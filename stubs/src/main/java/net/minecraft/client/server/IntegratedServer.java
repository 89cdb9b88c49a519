// Stand-in for Minecraft 1.20.1's IntegratedServer (stubs/): the singleplayer server.
package net.minecraft.client.server;

import java.util.Collection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(PackRepository packs, Collection<String> selected) { super(packs, selected); }
}
