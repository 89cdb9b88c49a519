// Stand-in for Forge 47's ModLoadingContext (stubs/): the context of the mod being constructed, with its extension points.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static ModLoadingContext current;
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public static ModLoadingContext get() { return current; }

    public <T extends Record> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { extensions.put(point, extension); }

    // host-internal
    public void activate() { current = this; }
    public <T> T extension(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? null : point.cast(s.get());
    }
}
