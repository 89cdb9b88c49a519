// Stand-in for Minecraft 1.20.1's Minecraft (stubs/): the client: screen, resource packs, language, task queue.
package net.minecraft.client;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft implements Executor {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    // host-internal: the window size
    public int width, height;
    private final LanguageManager language = new LanguageManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private IntegratedServer server;
    private PackRepository resourcePacks;

    // host-internal
    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /**
     * The game's version notifies the outgoing screen and, for null with no world loaded, opens
     * the title screen. This stub only swaps the field and lays out the new screen.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, width, height);
    }

    public IntegratedServer m_91092_() { return server; }
    public LanguageManager m_91102_() { return language; }

    /**
     * Here the reload rescans packs and rebuilds only the language table synchronously, returning
     * an already completed future, whereas the game reloads all client resources in the
     * background.
     */
    public CompletableFuture<Void> m_91391_() {
        resourcePacks.m_10506_();
        return loadLanguage();
    }

    // The language table from the selected packs, en_us under the chosen language.
    private CompletableFuture<Void> loadLanguage() {
        List<PackResources> packs = resourcePacks.m_10524_().stream().map(Pack::m_10445_).toList();
        ResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs);
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(p -> namespaces.addAll(p.namespaces(PackType.CLIENT_RESOURCES)));
        Map<String, String> table = new HashMap<>();
        for (String code : new LinkedHashSet<>(List.of("en_us", language.m_264236_())))
            for (String ns : namespaces)
                for (Resource res : resources.m_213829_(new ResourceLocation(ns, "lang/" + code + ".json")))
                    try (Reader in = res.m_215508_()) {
                        JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
        I18n.load(table);
        return CompletableFuture.completedFuture(null);
    }

    @Override public void execute(Runnable task) { tasks.add(task); }

    // host-internal: runs queued tasks, including those queued meanwhile
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    // host-internal: starts the client over the given resource packs (and the server, null without one)
    public void start(IntegratedServer server, PackRepository resourcePacks, Collection<String> selected) {
        this.server = server;
        this.resourcePacks = resourcePacks;
        resourcePacks.m_10506_();
        resourcePacks.m_10509_(selected);
        loadLanguage();
    }

    // host-internal: resizes the window and re-lays the screen
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        m_91152_(f_91080_);
    }
}
