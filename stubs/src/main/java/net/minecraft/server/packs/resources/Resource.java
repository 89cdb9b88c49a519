// Stand-in for Minecraft 1.20.1's Resource (stubs/): one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.packs.PackResources;

public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> stream;

    public Resource(PackResources source, IoSupplier<InputStream> stream) { this.source = source; this.stream = stream; }

    public String m_215506_() { return source.m_8017_(); }
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(stream.get(), StandardCharsets.UTF_8)); }
}
