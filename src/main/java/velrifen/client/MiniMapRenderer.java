/*
 * Keeps a client-side cache of server-provided minimaps, one per UUID, grouped on disk by a world
 * seed hash with one folder per map. The server's answers arrive through the onInfoReceived
 * overloads: the task list creates, reloads or initialises maps; position sets queue update
 * requests; chunk lists are stored; removed sets delete maps and their folders. Disk reads and
 * writes run as jobs on `tasks`, which only the daemon worker thread runs. Those jobs turn chunks
 * into RenderedChunk jobs on `toRender`, and update() drains that queue into the textures. Every
 * twentieth update() also sends queued update requests and asks the server for fresh info.
 */
package velrifen.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongPriorityQueue;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.MaterialColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import velrifen.client.info.MiniMapTexture;
import velrifen.client.preview.data.ChunkData;
import velrifen.common.generator.MiniMapStorage;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.minimap.lifecycle.InfoAnswerPacket;
import velrifen.common.networking.minimap.lifecycle.InfoRequestPacket;
import velrifen.common.networking.minimap.update.UpdateRequestPacket;
import velrifen.common.networking.minimap.validation.RevalidationRequestPacket;

public class MiniMapRenderer {

    /**
     * Hash from the last task list; null until the first one arrives. Only a change triggers
     * loadData, so reusing the same hash keeps the maps already in `data`.
     */
    Integer seed = null;
    Map<UUID, MiniMap> data = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Maps whose request queue was empty when positions arrived; update() drops each one once its
     * queue has drained.
     */
    List<MiniMap> newMaps = new ObjectArrayList<>();
    int ticker = 0;
    /**
     * Both queues are concurrent because the worker thread adds to them while update() and
     * onWorldDisabled poll or clear them from the calling thread.
     */
    Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();
    Deque<Runnable> toRender = new ConcurrentLinkedDeque<>();

    Thread thread = new Thread(this::process, "Pregen MiniMap Builder");

    public void init(){
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Releases textures and forgets maps, but the cache folders stay on disk and `seed` is kept.
     * The ticker bump shifts the phase of the every-20-calls request cycle.
     */
    public void onWorldDisabled() {
        if(!tasks.isEmpty() || !toRender.isEmpty()) {
            toRender.clear();
            tasks.clear();
        }
        if(data.size() > 0){
            data.values().forEach(MiniMap::cleanup);
            newMaps.clear();
            data.clear();
            ticker++;
        }
    }

    /**
     * Waits in 10 ms steps until SupporterManager is loaded; for non-supporters the thread ends at
     * once and queued jobs never run. Otherwise it runs one job per pass, sleeping 1 ms whenever
     * the queue is empty. An interrupt ends the loop silently.
     */
    private void process(){
        try{
            while (!SupporterManager.isLoaded())
                Thread.sleep(10L);
            if(!SupporterManager.isSupporter())
                return;
            while(true){
                if(!this.tasks.isEmpty()) {
                    // A failing job is reported and the thread goes on with the next one.
                    try {
                        this.tasks.poll().run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else
                    Thread.sleep(1L);
            }
        } catch (InterruptedException ignored){
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void update() {
        if(!SupporterManager.isSupporter())
            return;
        // Runs on every twentieth increment.
        if(++ticker % 20 == 0) {
            int m = newMaps.size();
            for(int i = 0; i < m; i++){
                // sendPacket sends at most one position per map per cycle and returns true only
                // once the queue is empty. remove(i--) with m-- keeps the index on the next map:
                // if A at index 0 is removed, B moves to index 0 and is checked next.
                if(newMaps.get(i).sendPacket()){
                    newMaps.remove(i--);
                    m--;
                }
            }
            NetworkManager.INSTANCE.sendToServer(new InfoRequestPacket());
        }
        // Runs at least 10 jobs per call, or a tenth of the backlog when that is larger. With 250
        // queued, 25 run; with 40 queued, 10 run.
        int m = Math.max(10, toRender.size() / 10);
        for(int i = 0; i < m && !toRender.isEmpty(); i++){
            this.toRender.poll().run();
        }
    }

    @OnlyIn(Dist.CLIENT)
    public MiniMapTexture getTexture(UUID id) {
        MiniMap map = this.data.get(id);
        return map == null ? null : map.texture;
    }

    /**
     * Chunk data for a map that is not in `data` is dropped.
     */
    public void onInfoReceived(UUID id, long time, List<MiniMapStorage.CompressedChunk> result) {
        MiniMap map = this.data.get(id);
        if(map == null)
            return;
        map.storeData(time, result);
    }

    /**
     * Known maps lose their texture and folder. Unknown ids still have their cache folder deleted
     * once a seed is known.
     */
    public void onInfoReceived(Set<UUID> removed) {
        File folder = this.seed != null ? getCache(this.seed) : null;
        for(UUID id : removed){
            MiniMap map = this.data.remove(id);
            if(map != null){
                newMaps.remove(map);
                map.remove();
            }else if(folder != null){
                MiniMapStorage.remove(new File(folder, id.toString()), true);
            }
        }
    }

    public void onInfoReceived(UUID id, LongSet set) {
        MiniMap map = this.data.get(id);
        // A map is added to newMaps only when its queue was empty before these positions arrived.
        if(map != null && map.addQueued(set)){
            this.newMaps.add(map);
        }
    }

    /**
     * After any reload, every id in the answer either creates a new map or initialises one that
     * has no texture yet. Each initialised map reports its stored time, or -1 when it has no time
     * file. Maps absent from the answer only lose their texture and stay in `data`. The
     * revalidation request is skipped when nothing is missing and nothing was initialised.
     */
    public void onInfoReceived(int hash, List<InfoAnswerPacket.MapTask> ids){
        if(this.seed == null || this.seed != hash){
            this.seed = hash;
            loadData(hash);
        }
        File cache = getCache(hash);
        Set<UUID> missing = new ObjectLinkedOpenHashSet<>(this.data.keySet());
        Object2LongMap<UUID> validation = new Object2LongOpenHashMap<>();
        for(InfoAnswerPacket.MapTask task : ids){
            UUID id = task.getId();
            missing.remove(id);
            MiniMap map = this.data.get(id);
            if(map == null){
                File file = new File(cache, id.toString());
                if(!file.exists()){
                    file.mkdirs();
                }
                map = new MiniMap(id, file, this.tasks, this.toRender);
                this.data.put(id, map);
                map.addData(task);
                validation.put(id, map.time);
            }else{
                if(map.needsInit()) {
                    map.addData(task);
                    validation.put(id, map.time);
                }
            }
        }
        for(UUID id : missing){
            MiniMap map = this.data.get(id);
            if(map != null)
                map.cleanup();
        }
        if(missing.isEmpty() && validation.isEmpty())
            return;
        NetworkManager.INSTANCE.sendToServer(new RevalidationRequestPacket(missing, validation));
    }

    /**
     * Each subfolder whose name does not parse as a UUID is deleted, which File.delete only
     * manages for an empty directory.
     */
    private void loadData(int seed){
        this.data.values().forEach(MiniMap::cleanup);
        this.data.clear();
        File cache = getCache(seed);
        if(!cache.exists())
            return;
        for(File folder : cache.listFiles(File::isDirectory)){
            try {
                UUID id = UUID.fromString(folder.getName());
                this.data.put(id, new MiniMap(id, folder, this.tasks, this.toRender));
            }catch (Exception ex){
                ex.printStackTrace();
                folder.delete();
            }
        }
    }

    /**
     * One subfolder per seed hash under the cache root.
     */
    private static File getCache(int seed){
        return new File(getCache(), Integer.toString(seed));
    }

    @OnlyIn(Dist.CLIENT)
    private static File getCache(){
        return new File(Minecraft.m_91087_().f_91069_,"pregen/minimap_cache");
    }

    /**
     * Decodes one chunk's stored bytes at one scale into colour pixels, and writes them into the
     * map texture when run on the render queue.
     */
    private static class RenderedChunk implements Runnable{

        /**
         * Per-scale sections of a chunk's 336 data bytes: 256 bytes for 16x16 at scale 0, 64 for
         * 8x8 at scale 1, 16 for 4x4 at scale 2. The side is always 16 >> scale.
         */
        private final static int[] OFFSETS = new int[]{0, 256, 320};
        private final static int[] SIZES = new int[]{256, 64, 16};

        int scale;
        int x;
        int z;
        int[] pixelData;
        MiniMapTexture texture;

        public RenderedChunk(MiniMapStorage.CompressedChunk chunk, MiniMapTexture texture, long center, int radius, int scale){
            this.texture = texture;
            this.scale = scale;
            // The chunk's offset from the centre chunk, shifted by radius so the centre lands
            // mid-texture, times pixels per chunk side. With radius 10, scale 1 and a chunk 3 east
            // of the centre: (3 + 10) * 8 = 104.
            this.x = (chunk.x - ChunkPos.m_45592_(center) + radius) * (16 >> scale);
            this.z = (chunk.z - ChunkPos.m_45602_(center) + radius) * (16 >> scale);
            int size = SIZES[scale];
            // When `offset` is set, the data array starts with the slot's presence byte, so one is
            // added to skip it.
            int offset = OFFSETS[scale] + (chunk.offset ? 1 : 0);
            this.pixelData = new int[size];
            for(int i = 0; i < size; i++){
                // The low two bits choose the shade: 1 darkens, 2 brightens, and 0 or 3 keep the
                // base colour. The upper six bits index the material colour. A material whose
                // colour value is 0 gives a fully transparent pixel.
                int data = chunk.data[offset + i] & 0xFF;
                int height = data & 0b11;
                MaterialColor material = MaterialColor.m_192919_(data >> 2);
                if(material.f_76397_ != 0){
                    int color = material.m_192921_(MaterialColor.Brightness.LOW);
                    if(height == 1){
                        color = ChunkData.darker(color, 0.8F);
                    } else if(height == 2){
                        color = ChunkData.brighter(color, 0.8F);
                    }
                    this.pixelData[i] = color;
                } else {
                    this.pixelData[i] = 0x00000000;
                }
            }
        }

        @Override
        public void run() {
            this.texture.addPixels(this.x, this.z, this.pixelData, this.scale);
        }
    }

    /**
     * State of one map: its cache folder, the time, centre and radius persisted in time.txt, the
     * FIFO of positions still to request, and a texture that is null until addData runs.
     */
    private static class MiniMap{

        UUID id;
        File folder;
        File timeFile;
        long time = -1;
        long pos = 0;
        int maxRadius = 0;
        int scale = 0;
        Deque<Runnable> tasks;
        Deque<Runnable> toRender;
        LongPriorityQueue queue = new LongArrayFIFOQueue();
        MiniMapTexture texture;

        public MiniMap(UUID id, File folder, Deque<Runnable> tasks, Deque<Runnable> toRender) {
            this.id = id;
            this.folder = folder;
            this.tasks = tasks;
            this.toRender = toRender;
            this.timeFile = new File(folder, "time.txt");
            if(this.timeFile.exists()){
                loadTime();
            }
        }

        public boolean addQueued(LongSet positions){
            boolean wasEmpty = this.queue.isEmpty();
            positions.forEach(this.queue::enqueue);
            return wasEmpty;
        }

        /**
         * Sends only the head position; update() calls this once per cycle until it returns true.
         */
        public boolean sendPacket() {
            if(this.queue.isEmpty()){
                return true;
            }
            NetworkManager.INSTANCE.sendToServer(new UpdateRequestPacket(this.id, this.queue.dequeueLong()));
            return false;
        }

        public boolean needsInit() {
            return this.texture == null;
        }

        /**
         * Unlike remove(), the folder on disk is kept, so the map can be re-initialised from its
         * cache.
         */
        public void cleanup() {
            if(this.texture != null){
                this.texture.removeTexture();
                this.texture = null;
            }
        }

        public void remove() {
            if(this.texture != null){
                this.texture.removeTexture();
                this.texture = null;
            }
            MiniMapStorage.remove(this.folder, true);
        }

        /**
         * The read order must match saveTime: long, long, int. A failed read keeps defaults for
         * the fields not yet read.
         */
        private void loadTime() {
            try(DataInputStream stream = new DataInputStream(new FileInputStream(this.timeFile))) {
                this.time = stream.readLong();
                this.pos = stream.readLong();
                this.maxRadius = stream.readInt();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        private void saveTime(){
            if(!this.folder.exists())
                this.folder.mkdirs();
            try(DataOutputStream stream = new DataOutputStream(new FileOutputStream(this.timeFile))){
                stream.writeLong(this.time);
                stream.writeLong(this.pos);
                stream.writeInt(this.maxRadius);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * With maxRadius 10 and scale 1 the texture is 10 * 2 * 8 = 160 pixels square. loadData
         * must come after the texture exists, because its job hands the current texture to each
         * RenderedChunk.
         */
        public void addData(InfoAnswerPacket.MapTask task) {
            this.pos = task.getChunkPos();
            this.maxRadius = task.getMaxRadius();
            this.scale = task.calculateScale();
            saveTime();
            int dia = this.maxRadius * 2 * (16 >> this.scale);
            this.texture = new MiniMapTexture(dia, dia);
            loadData();
        }

        /**
         * Runs on the worker thread. Each region file is named r.<x>.<z>.dat, so splitting on dots
         * gives the region coordinates at indexes 1 and 2.
         */
        public void loadData(){
            this.tasks.add(() -> {
                for(File file : this.folder.listFiles(this::isFileValid)){
                    try(FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)){
                        String[] name = file.getName().split("\\.");
                        int x = Integer.parseInt(name[1]);
                        int z = Integer.parseInt(name[2]);
                        // A region file holds 32x32 slots, each one presence byte followed by 336 data bytes
                        ByteBuffer buffer = ByteBuffer.allocate(337 * 1024);
                        // The buffer starts zeroed, so slots past the end of a shorter file read
                        // as absent.
                        channel.read(buffer, 0);
                        for(int i = 0; i < 1024; i++){
                            int index = i * 337;
                            buffer.position(index);
                            if(buffer.get() == 0)
                                continue;
                            byte[] data = new byte[336];
                            buffer.get(data);
                            // Slot i maps to column i % 32 and row i / 32 of the region; slot 33
                            // of region (2, 0) is chunk (65, 1).
                            this.toRender.add(new RenderedChunk(new MiniMapStorage.CompressedChunk(x * 32 + (i % 32), z * 32 + (i / 32), data, false), this.texture, this.pos, this.maxRadius, this.scale));
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * An empty list changes nothing, not even the stored time. Otherwise the job saves the new
         * time, groups the chunks by region so each file is opened once, writes every slot, and
         * queues a render when a texture exists.
         */
        public void storeData(long time, List<MiniMapStorage.CompressedChunk> chunks) {
            if(chunks.isEmpty())
                return;
            this.tasks.add(() -> {
                this.time = time;
                saveTime();
                Long2ObjectMap<List<MiniMapStorage.CompressedChunk>> mappedChunks = new Long2ObjectLinkedOpenHashMap<>();
                for(int i = 0; i < chunks.size(); i++){
                    MiniMapStorage.CompressedChunk chunk = chunks.get(i);
                    mappedChunks.computeIfAbsent(chunk.asRegionPos(), k -> new ObjectArrayList<>()).add(chunk);
                }
                for(Long2ObjectMap.Entry<List<MiniMapStorage.CompressedChunk>> entry : Long2ObjectMaps.fastIterable(mappedChunks)){
                    long pos = entry.getLongKey();
                    // CREATE lets new regions get a file, named so that loadData parses the same
                    // coordinates back.
                    try(FileChannel channel = FileChannel.open(new File(this.folder, "r." + ChunkPos.m_45592_(pos) + "." + ChunkPos.m_45602_(pos) + ".dat").toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)){
                        for(MiniMapStorage.CompressedChunk chunk : entry.getValue()){
                            // Same slot layout as loadData, and the write starts at the slot's
                            // presence byte. & 31 maps negative coordinates into the region: x -1
                            // becomes 31. Data read back from the server's files has no presence
                            // byte, so one is written before it.
                            channel.write(chunk.offset ? ByteBuffer.wrap(chunk.data) : ByteBuffer.allocate(337).put((byte)1).put(chunk.data).flip(), (((chunk.z & 31) * 32) + (chunk.x & 31)) * 337);
                            // Without a texture the chunk is still saved to disk, and the next
                            // loadData renders it.
                            if(this.texture == null)
                                continue;
                            this.toRender.add(new RenderedChunk(chunk, this.texture, this.pos, this.maxRadius, this.scale));
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * Only .dat region files pass, which keeps time.txt out of the region loop.
         */
        private boolean isFileValid(File file, String name) {
            return name.endsWith(".dat");
        }
    }
}
