package org.hp.tinkers_material_editor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;

/**
 * Drives the stand-in client the way the README's start does: the sample world, a game folder of
 * the test's own, and console commands. Widgets are found by parts of their {@code show} line.
 */
public final class Game {
    public final Path dir;
    private final Main main;

    public Game(Path dir, boolean server) throws Exception {
        this(Path.of("stubs/world"), dir, server);
    }

    public Game(Path world, Path dir, boolean server) throws Exception {
        this.dir = dir;
        main = Main.boot(world, dir, server);
    }

    /** Starts with a server and opens the editor from the mods list, in a window tall enough for every fixed row. */
    public static Game editor(Path dir) throws Exception {
        return new Game(dir, true).openEditor();
    }

    public Game openEditor() {
        run("size 640 1800");
        click("message=\"Tinkers' Material Editor\"");
        click("message=\"Config\"");
        return this;
    }

    /** Runs console commands; returns what they print, one reply a line. */
    public String run(String... commands) {
        return Arrays.stream(commands).map(main::command).collect(Collectors.joining("\n"));
    }

    public String show() {
        return run("show");
    }

    /** The show line of the first widget whose line holds every part. */
    public String widget(String... parts) {
        return show().lines().filter(line -> line.startsWith("widget ") && Arrays.stream(parts).allMatch(line::contains))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + Arrays.toString(parts) + " in\n" + show()));
    }

    public Game click(String... parts) {
        String[] f = widget(parts).split(" ");
        run("click " + (Integer.parseInt(f[3]) + Integer.parseInt(f[5]) / 2) + " " + (Integer.parseInt(f[4]) + Integer.parseInt(f[6]) / 2));
        return this;
    }

    /** Focuses the box, empties it and types the text. */
    public Game fill(String text, String... parts) {
        click(parts);
        String value = widget(parts).replaceAll(".* value=\"(.*)\" hint=.*", "$1");
        run("key END");
        for (int i = 0; i < value.length(); i++) run("key BACKSPACE");
        if (!text.isEmpty()) run("type " + text);
        return this;
    }

    public String status() {
        return show().lines().filter(line -> line.startsWith("text 10 42 ")).map(line -> line.substring(11)).findFirst().orElse("");
    }

    public String file(String relative) throws Exception {
        return Files.readString(dir.resolve(relative));
    }
}
