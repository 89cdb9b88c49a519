// Stand-in for Minecraft 1.20.1's RepositorySource (stubs/): only the members this project calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void m_7686_(Consumer<Pack> onLoad);
}
