// Stand-in for Minecraft 1.19.2's net.minecraft.client.KeyMapping: a key code that is down while its key is held.
package net.minecraft.client;

public class KeyMapping {
    private final int key;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.key = key;
    }

    public boolean m_90857_() {
        return down;
    }

    // The keyboard's part: marks every registered mapping of this key.
    public static void set(int key, boolean down) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.keyMappings) {
            if (mapping.key == key) {
                mapping.down = down;
            }
        }
    }
}
