// Stand-in for Minecraft 1.19.2's net.minecraft.server.dedicated.DedicatedServerSettings: holds the properties and writes them back to their file.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

public class DedicatedServerSettings {
    private final Path source;
    private DedicatedServerProperties properties;

    public DedicatedServerSettings(Path source) {
        this.source = source;
        this.properties = new DedicatedServerProperties(Settings.m_139839_(source));
    }

    public DedicatedServerProperties m_139777_() {
        return properties;
    }

    public DedicatedServerSettings m_139778_(UnaryOperator<DedicatedServerProperties> update) {
        properties = update.apply(properties);
        try (OutputStream out = Files.newOutputStream(source)) {
            properties.properties.store(out, "Minecraft server properties");
        } catch (IOException e) {
            // A failed write throws here; Minecraft logs the error and goes on with the updated
            // properties.
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
