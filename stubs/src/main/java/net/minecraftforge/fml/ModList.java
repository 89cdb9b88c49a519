// Stand-in for Forge 47's ModList (stubs/): content.json's mods plus the @Mod classes the host finds and constructs.
package net.minecraftforge.fml;

import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<Info> mods = new ArrayList<>();

    // host-internal: context is null for the content.json mods
    public record Info(String getModId, String getDisplayName, FMLJavaModLoadingContext context) implements IModInfo {}

    public static ModList get() { return INSTANCE; }
    public List<IModInfo> getMods() { return Collections.unmodifiableList(mods); }
    public boolean isLoaded(String modId) { return mods.stream().anyMatch(m -> m.getModId().equals(modId)); }

    // host-internal: the classpath folder that holds META-INF/mods.toml
    public static Path modRoot() throws Exception {
        return Path.of(Thread.currentThread().getContextClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
    }

    // host-internal: registers the given mods, then constructs every @Mod class of modRoot() with its context active
    public void load(JsonObject contentMods) throws Exception {
        mods.clear();
        contentMods.entrySet().forEach(e -> mods.add(new Info(e.getKey(), e.getValue().getAsString(), null)));
        Path root = modRoot();
        Map<String, String> names = new HashMap<>();
        String id = null;
        boolean inMods = false;
        for (String line : Files.readAllLines(root.resolve("META-INF/mods.toml"))) {
            line = line.trim();
            // Only one-line key = "value" entries inside [[mods]] tables are read, not full TOML
            // as Forge parses it; each displayName attaches to the last modId above it.
            if (line.startsWith("[")) inMods = line.equals("[[mods]]");
            else if (inMods && line.startsWith("modId")) names.put(id = quoted(line), id);
            else if (inMods && line.startsWith("displayName") && id != null) names.put(id, quoted(line));
        }
        List<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(p -> root.relativize(p).toString()).filter(p -> p.endsWith(".class") && !p.contains("-"))
                    .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.')).sorted().toList();
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : classes) {
            // Every class is loaded without being initialised, and only @Mod classes are then
            // constructed, in sorted class-name order, while Forge orders mods by their
            // dependencies.
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            context.activate();
            mods.add(new Info(mod.value(), names.getOrDefault(mod.value(), mod.value()), context));
            type.getDeclaredConstructor().newInstance();
        }
    }

    private static String quoted(String line) { return line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')); }

    // host-internal: posts the event on every constructed mod's bus
    public void post(Event event) {
        mods.forEach(m -> { if (m.context() != null) m.context().getModEventBus().post(event); });
    }
}
