// Stand-in for Minecraft 1.19.2's net.minecraft.server.dedicated.Settings: only the members this mod calls.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public abstract class Settings {
    protected final Properties properties;

    protected Settings(Properties properties) {
        this.properties = properties;
    }

    public static Properties m_139839_(Path path) {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable file gives the defaults, as the server does
        }
        return properties;
    }
}
