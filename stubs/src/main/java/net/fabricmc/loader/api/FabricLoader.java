// Stand-in for Fabric Loader's FabricLoader (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The game and config folders: the game folder is the launcher's {@code --gameDir}. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Set by the launcher before any entrypoint runs. */
    public void setGameDir(Path dir) {
        this.gameDir = dir.toAbsolutePath();
    }
}
