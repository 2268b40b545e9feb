// Stand-in for Minecraft 1.19.2's net.minecraft.server.dedicated.DedicatedServerProperties: the two values this mod reads or changes.
package net.minecraft.server.dedicated;

import java.util.Properties;
import velrifen.base.mixins.common.server.ServerPropertiesMixin;

public class DedicatedServerProperties extends Settings implements ServerPropertiesMixin {
    public final long f_139712_;
    public boolean syncChunkWrites;

    public DedicatedServerProperties(Properties properties) {
        super(properties);
        // Unparsable text throws here; Minecraft's Settings falls back to the default.
        f_139712_ = Long.parseLong(properties.getProperty("max-tick-time", "60000"));
        syncChunkWrites = Boolean.parseBoolean(properties.getProperty("sync-chunk-writes", "true"));
    }

    @Override
    public void setSyncChunkWrites(boolean sync) {
        syncChunkWrites = sync;
    }
}
