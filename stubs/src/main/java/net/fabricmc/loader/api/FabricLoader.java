// Stand-in for Fabric Loader's FabricLoader: game and config folders, and the mods found on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The client's --gameDir (system property fabric.gameDir), else the working directory. */
    Path getGameDir();

    /** gameDir/config, created when missing. */
    Path getConfigDir();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    /** New instances of the classes every mod names under this key of its "entrypoints", in class path order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
