// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.RegionFile: the Anvil layout (4 KiB sectors; a header of 1024 offsets, 3-byte sector and 1-byte count, then 1024 timestamps; each chunk a 4-byte length, a compression byte and the payload).
package net.minecraft.world.level.chunk.storage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.BitSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import net.minecraft.world.level.ChunkPos;

public class RegionFile implements AutoCloseable {
    private static final int SECTOR = 4096;
    private final FileChannel file;
    private final int[] offsets = new int[1024];
    private final BitSet used = new BitSet();

    /**
     * The dir argument goes unused here; the game's class stores a chunk too big for the region's
     * sectors as its own file in that folder.
     */
    public RegionFile(Path path, Path dir, boolean sync) throws IOException {
        file = sync ? FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.DSYNC)
                : FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
        ByteBuffer header = ByteBuffer.allocate(SECTOR);
        while (header.hasRemaining() && file.read(header, header.position()) > 0) ;
        header.rewind();
        used.set(0, 2);
        for (int i = 0; i < 1024; i++) {
            offsets[i] = header.getInt();
            // Entries are marked used with no check here; the game's class logs and drops any that
            // point into the header or past the end of the file.
            if (offsets[i] != 0) used.set(offsets[i] >>> 8, (offsets[i] >>> 8) + (offsets[i] & 255));
        }
    }

    private static int index(ChunkPos pos) {
        return (pos.f_45578_ & 31) + (pos.f_45579_ & 31) * 32;
    }

    public synchronized boolean m_63682_(ChunkPos pos) {
        return offsets[index(pos)] != 0;
    }

    // Null when the chunk is absent; compression 1 = gzip, 2 = zlib, 3 = none
    public synchronized DataInputStream m_63645_(ChunkPos pos) throws IOException {
        int entry = offsets[index(pos)];
        if (entry == 0) return null;
        ByteBuffer data = ByteBuffer.allocate((entry & 255) * SECTOR);
        file.read(data, (long) (entry >>> 8) * SECTOR);
        data.rewind();
        int length = data.getInt();
        byte type = data.get();
        InputStream in = new ByteArrayInputStream(data.array(), 5, length - 1);
        // Other compression bytes, the external-chunk flag among them, are read as raw bytes here;
        // the game's class logs an unknown one and returns null.
        return new DataInputStream(new BufferedInputStream(type == 1 ? new GZIPInputStream(in) : type == 2 ? new InflaterInputStream(in) : in));
    }

    // Collects the zlib-compressed chunk and writes it on close
    public DataOutputStream getChunkDataOutputStream(ChunkPos pos) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        return new DataOutputStream(new DeflaterOutputStream(bytes) {
            @Override
            public void close() throws IOException {
                super.close();
                writeChunk(pos, bytes.toByteArray());
            }
        });
    }

    private synchronized void writeChunk(ChunkPos pos, byte[] payload) throws IOException {
        int i = index(pos);
        free(i);
        int count = (payload.length + 5 + SECTOR - 1) / SECTOR;
        int start = 2;
        for (int end; (end = used.nextSetBit(start = used.nextClearBit(start))) >= 0 && end - start < count; start = end) ;
        ByteBuffer data = ByteBuffer.allocate(count * SECTOR);
        data.putInt(payload.length + 1).put((byte) 2).put(payload).rewind();
        file.write(data, (long) start * SECTOR);
        used.set(start, start + count);
        setEntry(i, start << 8 | count);
    }

    // Drops the chunk's slot, so it no longer exists in this file
    public synchronized void clear(ChunkPos pos) throws IOException {
        int i = index(pos);
        free(i);
        setEntry(i, 0);
    }

    private void free(int i) {
        used.clear(offsets[i] >>> 8, (offsets[i] >>> 8) + (offsets[i] & 255));
        used.set(0, 2);
    }

    private void setEntry(int i, int entry) throws IOException {
        offsets[i] = entry;
        file.write(ByteBuffer.allocate(4).putInt(0, entry), i * 4L);
        file.write(ByteBuffer.allocate(4).putInt(0, entry == 0 ? 0 : (int) (System.currentTimeMillis() / 1000)), SECTOR + i * 4L);
    }

    public boolean isOpen() {
        return file.isOpen();
    }

    public void flush() throws IOException {
        file.force(true);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
