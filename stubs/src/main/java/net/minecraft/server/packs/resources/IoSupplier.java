// Stand-in for Minecraft 1.20.1's IoSupplier (stubs/): opens something later.
package net.minecraft.server.packs.resources;

import java.io.IOException;

public interface IoSupplier<T> {
    T get() throws IOException;
}
