// Stand-in for Minecraft 1.19.2's net.minecraft.network.FriendlyByteBuf: wraps a netty ByteBuf and adds the packet encodings the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        return (int) readVar(5);
    }

    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            source.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long m_130258_() {
        return readVar(10);
    }

    /**
     * This throws IllegalStateException before reading a byte past the limit. Minecraft throws a
     * plain RuntimeException after reading that extra byte.
     */
    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i == maxBytes) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (long) (b & 127) << i * 7;
            if ((b & 128) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (value.length() > 32767 || bytes.length > 32767 * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max 32767)");
        }
        return m_130087_(bytes);
    }

    public String m_130277_() {
        return m_130136_(32767);
    }

    /**
     * Bad lengths here throw IllegalStateException, where Minecraft throws netty's
     * DecoderException, so a handler for DecoderException does not see them.
     */
    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3 || length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ", max " + maxLength * 3 + ")");
        }
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation location) {
        return m_130070_(location.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] m_130052_() {
        int length = m_130242_();
        if (length < 0 || length > source.readableBytes()) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + source.readableBytes());
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /**
     * A write error becomes UncheckedIOException here, where Minecraft wraps it in netty's
     * EncoderException.
     */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * No size limit applies here, and read errors surface as UncheckedIOException. Minecraft caps
     * the tag at 2097152 bytes through an NbtAccounter and wraps errors in EncoderException.
     */
    public CompoundTag m_130260_() {
        if (source.getByte(source.readerIndex()) == 0) {
            source.readByte();
            return null;
        }
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public byte readByte() {
        return source.readByte();
    }

    public int readInt() {
        return source.readInt();
    }

    public long readLong() {
        return source.readLong();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf readBytes(byte[] target) {
        source.readBytes(target);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
