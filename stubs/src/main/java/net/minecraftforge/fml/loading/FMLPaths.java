// Stand-in for FML's net.minecraftforge.fml.loading.FMLPaths: the game folder is the working folder (user.dir).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("user.dir"));
        if (this == GAMEDIR) {
            return game;
        }
        try {
            return Files.createDirectories(game.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
