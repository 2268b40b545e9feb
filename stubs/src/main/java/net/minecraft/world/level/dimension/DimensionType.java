// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.dimension.DimensionType: only the members this mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record DimensionType(boolean f_63856_, boolean f_223549_) {
    // The folder of a dimension's data under the world folder
    public static Path m_196975_(ResourceKey<Level> key, Path worldFolder) {
        if (key.equals(Level.f_46428_)) return worldFolder;
        if (key.equals(Level.f_46429_)) return worldFolder.resolve("DIM-1");
        if (key.equals(Level.f_46430_)) return worldFolder.resolve("DIM1");
        ResourceLocation id = key.m_135782_();
        return worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }
}
