// Stand-in for Minecraft 1.19.2's net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

public class IntArrayTag extends ArrayTag {
    public IntArrayTag(int[] data) {
        super(11, data);
    }

    public int[] m_128648_() {
        return (int[]) data;
    }
}
