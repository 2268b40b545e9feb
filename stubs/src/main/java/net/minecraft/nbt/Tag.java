// Stand-in for Minecraft 1.19.2's net.minecraft.nbt.Tag: a value of the binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;
}
