// Stand-in for Forge 47's FMLPaths (stubs/): the host sets the game folder from --gameDir.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private Path path;

    public Path get() { return path; }

    // host-internal
    public static void setGameDir(Path gameDir) {
        GAMEDIR.path = gameDir;
        CONFIGDIR.path = gameDir.resolve("config");
    }
}
