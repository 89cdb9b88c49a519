// Stand-in for Minecraft 1.20.1's client main (stubs/): boots the stand-in game over a world folder and runs console commands.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import slimeknights.tconstruct.library.client.materials.MaterialTooltipCache;
import slimeknights.tconstruct.library.materials.IMaterialRegistry;
import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.stats.IMaterialStats;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.recipe.casting.material.MaterialCastingLookup;
import slimeknights.tconstruct.library.recipe.casting.material.MaterialFluidRecipe;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

/**
 * Minecraft's client entry point reads launch options and opens the game window. This class
 * instead boots from a world folder's content.json and drives the game through text commands. Each
 * command gets a plain-text description back in place of a drawn picture.
 */
public class Main {
    // GLFW key codes
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("ESCAPE", 256), Map.entry("ENTER", 257),
            Map.entry("TAB", 258), Map.entry("BACKSPACE", 259), Map.entry("DELETE", 261), Map.entry("RIGHT", 262),
            Map.entry("LEFT", 263), Map.entry("DOWN", 264), Map.entry("UP", 265), Map.entry("HOME", 268), Map.entry("END", 269));
    private final Minecraft mc;
    private int mouseX, mouseY;
    private GuiGraphics frame;

    private Main(Minecraft mc) { this.mc = mc; }

    /**
     * Every argument except --noServer takes the argument after it as its value, and width and
     * height default to 480 by 320. Minecraft reads its launch options with a full option parser
     * instead. Reading stops at end of input or at a line that is exactly quit once trimmed.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("--width", "480", "--height", "320"));
        boolean server = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--noServer")) server = false;
            else options.put(args[i], args[++i]);
        }
        Main main = boot(Path.of(options.get("--world")), Path.of(options.get("--gameDir")), server,
                Integer.parseInt(options.get("--width")), Integer.parseInt(options.get("--height")));
        System.out.println(main.command("show"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) System.out.println(main.command(line));
    }

    public static Main boot(Path world, Path gameDir, boolean server) throws Exception { return boot(world, gameDir, server, 480, 320); }

    // Like the game's start: registries, mods (constructed, pack finders collected), server, client resources, mods list.
    private static Main boot(Path world, Path gameDir, boolean withServer, int width, int height) throws Exception {
        JsonObject content;
        try (Reader in = Files.newBufferedReader(world.resolve("content.json"))) { content = JsonParser.parseReader(in).getAsJsonObject(); }
        ForgeRegistries.load(content);
        TierSortingRegistry.load(strings(content, "tiers"));
        MaterialRegistry.loadStatTypes(content.getAsJsonObject("statTypes"));
        ModifierManager.INSTANCE.load(strings(content, "modifiers"));
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Minecraft mc = new Minecraft(width, height);
        ModList.get().load(content.getAsJsonObject("mods"));
        List<RepositorySource> data = new ArrayList<>(), assets = new ArrayList<>();
        ModList.get().post(new AddPackFindersEvent(PackType.SERVER_DATA, data));
        ModList.get().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, assets));
        IntegratedServer server = null;
        if (withServer) {
            PackRepository packs = new PackRepository(folder("file/datapack", world.resolve("datapack"), PackType.SERVER_DATA, false));
            data.forEach(packs::addPackFinder);
            server = new IntegratedServer(packs, List.of("file/datapack"));
        } else { // as in multiplayer: the server's Tinkers' sync fills the client's material registry, and nothing else
            MaterialRegistry.sync(new MultiPackResourceManager(PackType.SERVER_DATA, List.of(new PathPackResources("file/datapack", world.resolve("datapack"), false))));
        }
        PackRepository packs = new PackRepository(folder("mod_resources", ModList.modRoot(), PackType.CLIENT_RESOURCES, true),
                folder("file/resourcepack", world.resolve("resourcepack"), PackType.CLIENT_RESOURCES, false));
        assets.forEach(packs::addPackFinder);
        mc.start(server, packs, List.of("file/resourcepack"));
        mc.m_91152_(new ModListScreen());
        Main main = new Main(mc);
        main.render();
        return main;
    }

    private static List<String> strings(JsonObject content, String key) {
        return content.getAsJsonArray(key).asList().stream().map(e -> e.getAsString()).toList();
    }

    // The mod's own resources are required, at the bottom; the world's packs are selected at the start.
    private static RepositorySource folder(String id, Path dir, PackType type, boolean required) {
        return add -> {
            Pack pack = Pack.m_245429_(id, Component.m_237113_(id), required, name -> new PathPackResources(name, dir, true), type,
                    required ? Pack.Position.BOTTOM : Pack.Position.TOP, PackSource.f_10528_);
            if (pack != null) add.accept(pack);
        };
    }

    // Runs one console command, drains the task queue and renders a frame; returns what the console prints.
    public String command(String line) {
        String cmd = line.strip(), reply;
        try {
            reply = run(cmd);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command failed: {}", cmd, e);
            reply = "error " + e;
        }
        // Tasks run and a frame is drawn once after each command, not on a steady timer as in
        // Minecraft's game loop. So show describes the frame drawn right after it.
        try {
            mc.runTasks();
            render();
            if (cmd.equals("show")) reply = describe();
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Frame failed after: {}", cmd, e);
            reply = (reply.isEmpty() ? "" : reply + "\n") + "error " + e;
        }
        return reply;
    }

    /**
     * The mouse position set by move, click or scroll persists between commands. For example,
     * "click 40 12" stores (40,12) and then sends button 0 there. "scroll 40 12 -1" stores the
     * same point and sends a delta of -1.
     */
    private String run(String cmd) {
        String[] a = cmd.split(" +");
        Screen screen = mc.f_91080_;
        if (screen == null && Set.of("click", "scroll", "type", "key").contains(a[0])) return "no screen";
        switch (a[0]) {
            case "show", "quit": return "";
            case "move": move(a); return "ok";
            case "click": move(a); return handled("click", screen.m_6375_(mouseX, mouseY, 0));
            case "scroll": move(a); return handled("scroll", screen.m_6050_(mouseX, mouseY, Double.parseDouble(a[3])));
            case "type":
                boolean all = true;
                // Each character after "type " goes to the screen separately. The reply says
                // handled only if every one of them was handled.
                for (char c : (cmd.length() > 5 ? cmd.substring(5) : "").toCharArray()) all &= screen.m_5534_(c, 0);
                return handled("type", all);
            case "key":
                Integer key = KEYS.get(a[1]);
                return key == null ? "unknown key " + a[1] : handled("key", screen.m_7933_(key, 0, 0));
            case "size": mc.resize(Integer.parseInt(a[1]), Integer.parseInt(a[2])); return "ok";
            case "material": return material(a[1]);
            default: return "unknown command";
        }
    }

    private void move(String[] a) {
        mouseX = Integer.parseInt(a[1]);
        mouseY = Integer.parseInt(a[2]);
    }

    private static String handled(String what, boolean handled) { return what + (handled ? " handled" : " ignored"); }

    private void render() {
        frame = new GuiGraphics();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(frame, mouseX, mouseY, 0f);
    }

    private String describe() {
        Screen screen = mc.f_91080_;
        StringBuilder out = new StringBuilder(screen == null ? "screen none " + mc.width + "x" + mc.height
                : "screen " + screen.getClass().getSimpleName() + " " + screen.f_96543_ + "x" + screen.f_96544_);
        frame.texts().forEach(t -> out.append("\ntext ").append(t));
        frame.items().forEach(t -> out.append("\nitem ").append(t));
        frame.tooltips().forEach(t -> out.append("\ntooltip ").append(t.replace("\n", " | ")));
        List<GuiEventListener> children = screen == null ? List.of() : screen.m_6702_();
        for (int i = 0; i < children.size(); i++) out.append("\nwidget ").append(i).append(' ').append(widget(children.get(i)));
        return out.toString();
    }

    private static String widget(GuiEventListener child) {
        AbstractWidget w = (AbstractWidget) child;
        String line = (w instanceof EditBox ? "EditBox" : w instanceof Button ? "Button" : w.getClass().getSimpleName())
                + " " + w.m_252754_() + " " + w.m_252907_() + " " + w.m_5711_() + " " + w.m_93694_()
                + (w.f_93624_ ? " visible" : " hidden") + (w.f_93623_ ? " active" : " inactive") + (w.m_93696_() ? " focused" : "");
        if (w instanceof EditBox box)
            return line + " value=\"" + box.m_94155_() + "\" hint=\"" + (box.getHint() == null ? "" : box.getHint().getString()) + "\"";
        return line + " message=\"" + w.m_6035_().getString() + "\"";
    }

    // What the stand-in game holds for the material now.
    private static String material(String idText) {
        MaterialId id = MaterialId.tryParse(idText);
        IMaterial material = id == null ? IMaterial.UNKNOWN : MaterialRegistry.getMaterial(id);
        if (material == IMaterial.UNKNOWN) return "unknown material " + idText;
        IMaterialRegistry registry = MaterialRegistry.getInstance();
        List<String> out = new ArrayList<>();
        out.add("definition tier=" + material.getTier() + " sortOrder=" + material.getSortOrder()
                + " craftable=" + material.isCraftable() + " hidden=" + material.isHidden());
        for (MaterialStatsId type : registry.getAllStatTypeIds())
            registry.<IMaterialStats>getMaterialStats(id, type).ifPresent(stats -> {
                JsonObject json = new JsonObject();
                registry.<IMaterialStats>getStatType(type).getLoadable().serialize(stats, json);
                out.add("stats " + type + " " + json);
            });
        JsonObject traits = MaterialRegistry.traits(id);
        out.add("traits " + (traits == null ? "{}" : traits));
        out.add("tags" + MaterialRegistry.getTagSource().tagsFor(material).map(t -> " " + t.f_203868_()).collect(Collectors.joining()));
        MaterialRecipeCache.recipes.stream().filter(r -> r.material().equals(id)).forEach(r -> out.add("recipe items "
                + r.items().stream().map(s -> String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()))).collect(Collectors.joining(" "))
                + " value=" + r.value() + " needed=" + r.needed()));
        MaterialCastingLookup.getCastingFluids(id).forEach(r -> out.add("casting fluids " + fluids(r) + " temperature=" + r.getTemperature()
                + (r.input() == null ? "" : " input=" + r.input())));
        MaterialCastingLookup.melting.stream().filter(r -> r.output().equals(id))
                .forEach(r -> out.add("melting " + fluids(r) + " temperature=" + r.getTemperature()));
        out.add("name " + MaterialTooltipCache.getColoredDisplayName(id).getString());
        return String.join("\n", out);
    }

    private static String fluids(MaterialFluidRecipe recipe) {
        return recipe.getFluids().stream().map(f -> ForgeRegistries.FLUIDS.getKey(f.getFluid()) + " " + f.getAmount()).collect(Collectors.joining(" "));
    }
}
