// Stand-in for FML's net.minecraftforge.fml.common.Mod: marks the mod's main class; ModList.load builds it.
package net.minecraftforge.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
}
