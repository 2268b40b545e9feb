// Stand-in for FML's net.minecraftforge.fml.ModLoadingContext: the loading mod's namespace and its extension points.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    String activeNamespace = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<? extends T> extension) {
        // One process holds both sides, so there is no remote side to show a display test to.
    }
}
