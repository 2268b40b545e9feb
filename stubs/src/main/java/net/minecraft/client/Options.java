// Stand-in for Minecraft 1.19.2's net.minecraft.client.Options: the settings the mod touches and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92076_ = true;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
