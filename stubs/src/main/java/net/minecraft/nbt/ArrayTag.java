// Stand-in for Minecraft 1.19.2's byte, int and long array NBT tags (ids 7, 11 and 12).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class ArrayTag implements Tag {
    final byte id;
    final Object data;

    ArrayTag(int id, Object data) {
        this.id = (byte) id;
        this.data = data;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        int length = Array.getLength(data);
        out.writeInt(length);
        for (int i = 0; i < length; i++) {
            switch (id) {
                case 7 -> out.writeByte(((byte[]) data)[i]);
                case 11 -> out.writeInt(((int[]) data)[i]);
                default -> out.writeLong(((long[]) data)[i]);
            }
        }
    }
}
