// Stand-in for Forge's FMLPaths (no registry serves it): only what the stand-ins and the start use.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game's folders. */
public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    /** Points every folder at {@code gameDir}. */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath();
    }

    public Path get() {
        return path;
    }
}
