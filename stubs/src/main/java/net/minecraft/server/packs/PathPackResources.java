// Stand-in for Minecraft 1.20.1's PathPackResources (stubs/): a pack read from a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;

    /**
     * The isBuiltin argument is dropped. Minecraft keeps it and reports it for the pack.
     */
    public PathPackResources(String name, Path root, boolean isBuiltin) { this.name = name; this.root = root; }

    @Override public String m_8017_() { return name; }

    @Override public InputStream open(PackType type, ResourceLocation id) throws IOException {
        return openFile(root.resolve(type.m_10305_()).resolve(id.m_135827_()).resolve(id.m_135815_()));
    }

    @Override public InputStream openRoot(String file) throws IOException { return openFile(root.resolve(file)); }

    private static InputStream openFile(Path file) throws IOException { return Files.isRegularFile(file) ? Files.newInputStream(file) : null; }

    @Override public Set<String> namespaces(PackType type) {
        try (Stream<Path> dirs = Files.list(root.resolve(type.m_10305_()))) {
            return dirs.filter(Files::isDirectory).map(p -> p.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException e) {
            return Set.of();
        }
    }

    // Files whose path is no valid resource location are skipped, as Minecraft does.
    @Override public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> out) {
        Path base = root.resolve(type.m_10305_()).resolve(namespace), dir = base.resolve(path);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + base.relativize(file).toString().replace('\\', '/'));
                if (id != null) out.accept(id, () -> Files.newInputStream(file));
            });
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
