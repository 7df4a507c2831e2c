// Plain stand-in for NeoForge: game and config directories, relative to the working directory unless the host moves them.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Host hook: sets the game directory (config files go to DIR/config). */
    public static void hostSetGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
