// Stand-in for the Configured mod's IConfigProvider: hands Configured the configs of a mod; named in that mod's mods.toml.
package com.mrcrayfish.configured.api;

import java.util.Set;

import net.minecraftforge.fml.ModContainer;

public interface IConfigProvider {
    Set<IModConfig> getConfigurationsForMod(ModContainer container);
}
