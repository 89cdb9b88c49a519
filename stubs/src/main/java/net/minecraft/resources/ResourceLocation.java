// Stand-in for Minecraft 1.20.1's ResourceLocation (stubs/): only the members this project calls.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        // An empty namespace or path is refused here, and the exception is
        // IllegalArgumentException. Minecraft accepts empty parts and throws
        // ResourceLocationException.
        if (namespace == null || path == null || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) { this(split(id)); }

    private ResourceLocation(String[] parts) { this(parts[0], parts[1]); }

    // Like Minecraft: no colon (or a leading one) means the "minecraft" namespace.
    private static String[] split(String id) {
        int i = id.indexOf(':');
        return new String[]{i >= 1 ? id.substring(0, i) : "minecraft", i >= 0 ? id.substring(i + 1) : id};
    }

    public static ResourceLocation fromNamespaceAndPath(String ns, String path) { return new ResourceLocation(ns, path); }

    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
