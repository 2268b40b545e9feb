// Stand-in for FML's net.minecraftforge.fml.loading.FMLEnvironment: the distribution, set by the start.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
