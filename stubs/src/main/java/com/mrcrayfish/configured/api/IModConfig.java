// Stand-in for the Configured mod's IModConfig: one mod's config file as its screen edits it.
package com.mrcrayfish.configured.api;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

public interface IModConfig {
    void update(IConfigEntry entry);

    IConfigEntry getRoot();

    ConfigType getType();

    String getFileName();

    String getModId();

    void loadWorldConfig(Path path, Consumer<IModConfig> result) throws IOException;

    void stopEditing();

    boolean isChanged();

    void restoreDefaults();
}
