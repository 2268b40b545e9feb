/*
 * Keeps minimap data for chunk-pregeneration tasks in per-task region files and serves it to
 * listening players. Each generated chunk that falls within its task's square is queued for
 * writing to disk, and a live update is pushed to that task's listeners. Clients can ask which
 * regions changed since a given time, or load one region's stored chunks. All file work runs on
 * one daemon thread that drains the shared tasks deque, so fetch and load callbacks usually fire
 * on that thread rather than the caller's.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.HashCommon;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import velrifen.common.base.PregenEvent;
import velrifen.common.base.TaskStorage;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;
import velrifen.common.networking.NetworkManager;
import velrifen.common.networking.minimap.lifecycle.InfoAnswerPacket;
import velrifen.common.networking.minimap.update.UpdateAnswerPacket;
import velrifen.common.utils.misc.MiniMapGenerator;

public class MiniMapStorage {

    /**
     * Created when the class loads, and its constructor starts the storage thread right away.
     */
    public static final MiniMapStorage INSTANCE = new MiniMapStorage();
    /**
     * Bytes per chunk entry in a region file; LoadTask treats the first byte as a stored flag and
     * returns the remaining 336 as data.
     */
    public static final int BYTE_OFFSET = 337;
    /**
     * One MapData per task id, created lazily by onPregenTask and dropped by stopTask,
     * onTaskRemoved, clearTasks or server stop.
     */
    private Map<UUID, MapData> taskMaps = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Shared with every MapData, which add their file jobs here; only the storage thread polls it.
     */
    Deque<Runnable> tasks = new ConcurrentLinkedDeque<>();

    Thread thread = new Thread(this::update, "Pregen MiniMap Storage");

    public MiniMapStorage() {
        // As a daemon, the thread does not keep the JVM running after the server stops.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    @SubscribeEvent
    public void onPregenTask(PregenEvent.Generated e) {
        ChunkPos dataChunk = e.getChunk().m_7697_();
        // If create returns null because the task name is unknown, the map keeps no entry, so the
        // lookup is tried again on the next event.
        MapData taskData = taskMaps.computeIfAbsent(e.getTaskId(), key -> create(key, e.getTaskName()));

        // Chunks outside the task's square are dropped: nothing is written and nothing is sent.
        if (taskData != null && taskData.isInRange(dataChunk.f_45578_, dataChunk.f_45579_)) {
            taskData.store(dataChunk.f_45578_, dataChunk.f_45579_, MiniMapGenerator.toBytes(e.getWorld(), e.getChunk()), e.getWorld().m_46467_());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        for(MapData task : taskMaps.values())
            task.removePlayer(e.getEntity());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppingEvent event) {
        taskMaps.clear();
    }

    /**
     * Subscribes the player to every task it is not already on; addPlayer may still refuse, and
     * the method returns true either way.
     */
    public boolean canListen(Player player) {
        for(MapData task : taskMaps.values()) {
            if(task.isListening(player))
                continue;
            task.addPlayer(player);
        }
        return true;
    }

    /**
     * Ids the server does not know are skipped with no callback; the others answer later on the
     * storage thread, or at once with an empty set if the player is not listening.
     */
    public void fetchInfo(Player player, Object2LongMap<UUID> stored, BiConsumer<UUID, LongSet> results) {
        for(Object2LongMap.Entry<UUID> entry : Object2LongMaps.fastIterable(stored)) {
            UUID key = entry.getKey();
            MapData taskData = taskMaps.get(key);
            if(taskData == null)
                continue;

            taskData.fetch(player, entry.getLongValue(), value -> results.accept(key, value));
        }
    }

    /**
     * An unknown id is answered at once with an empty list and a time of 0, the same shape
     * LoadTask uses for a missing file.
     */
    public void loadInfo(UUID id, int x, int z, ObjLongConsumer<List<CompressedChunk>> result) {
        MapData taskData = taskMaps.get(id);
        if(taskData == null) {
            result.accept(ObjectLists.emptyList(), 0);
            return;
        }
        taskData.load(x, z, result);
    }

    public List<InfoAnswerPacket.MapTask> getActiveTasks() {
        List<InfoAnswerPacket.MapTask> results = new ObjectArrayList<>();
        for(MapData task : this.taskMaps.values())
            results.add(task.createTask());
        return results;
    }

    public int getMapSeed() {
        // Folds the server-provided long to an int with Long.hashCode, then mixes the bits with
        // murmurHash3.
        return HashCommon.murmurHash3(Long.hashCode(ServerLifecycleHooks.getCurrentServer().m_129783_().m_7328_()));
    }

    private void update() {
        try {
            // One daemon thread does all file work. Tasks are added at the tail and polled from the
            // head, so they run in the order they were queued. A task that throws ends only itself;
            // an interrupt ends the loop, and with it the thread.
            while (true) {
                if(!this.tasks.isEmpty()) {
                    try {
                        this.tasks.poll().run();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Thread.sleep(1);
            }
        }
        catch (InterruptedException ignored) { }
    }

    /**
     * Deletion runs right here on the calling thread, not on the queue, and removes what is inside
     * pregen_maps while keeping the folder itself.
     */
    public void  clearTasks(boolean delete) {
        taskMaps.clear();
        if(delete)
            remove(getFolder(), false);
    }

    /**
     * Forgets the task in memory only; its files stay on disk and jobs already queued still run.
     */
    public void stopTask(UUID taskId) {
        this.taskMaps.remove(taskId);
    }

    public void onTaskRemoved(UUID taskId) {
        // A live task deletes its own folder. Otherwise the folder named by the id is deleted if
        // it exists. Both run on the storage thread after the stores queued before them.
        MapData mapData = this.taskMaps.remove(taskId);
        if(mapData != null)
            this.tasks.add(mapData::remove);
        else {
            File file = new File(getFolder(), taskId.toString());
            this.tasks.add(() -> {
                if(file.exists())
                    remove(file, true);
            });
        }
    }

    /**
     * Returns null when the task storage has no task of that name.
     */
    private MapData create(UUID id, String taskName) {
        ITask task = TaskStorage.getGenStorage().getTask(taskName);
        return task == null ? null : new MapData(id, getFolder(), task, this.tasks);
    }

    private static File getFolder() {
        return new File(ServerLifecycleHooks.getCurrentServer().m_129843_(LevelResource.f_78182_).getParent().toFile(), "pregen_maps");
    }

    /**
     * Depth-first delete: children always go, but the given folder is removed only when removeDir
     * is true.
     */
    public static void remove(File folder, boolean removeDir) {
        if(folder.exists()) {
            if(folder.isDirectory()) {
                for(File file : folder.listFiles())
                    remove(file, true);
            }
            if(removeDir)
                folder.delete();
        }
    }


    /**
     * Per-task state: the folder of region files, the square of chunks it accepts, and the
     * supporter players receiving live updates.
     */
    private static class MapData {

        UUID id;
        File folder;
        ChunkPos pos;
        int maxRadius;
        Deque<Runnable> tasks;
        List<ServerPlayer> listeners = new ObjectArrayList<>();

        public MapData(UUID id, File parent, ITask task, Deque<Runnable> addTasks) {
            this.id = id;
            this.folder = new File(parent, id.toString());
            this.tasks = addTasks;
            this.pos = task.getCenter();
            // The half-width is capped at 1000 chunks, whatever radius the task reports.
            this.maxRadius = Math.min(1000, task.getMaxRadius());
        }

        public InfoAnswerPacket.MapTask createTask() {
            return new InfoAnswerPacket.MapTask(id, pos.m_45588_(), maxRadius);
        }

        /**
         * Half-open square around the centre: with centre (0,0) and radius 1000, x = -1000 passes
         * while x = 1000 fails.
         */
        public boolean isInRange(int x, int z) {
            x -= pos.f_45578_;
            z -= pos.f_45579_;

            return x >= -maxRadius && x < maxRadius && z >= -maxRadius && z < maxRadius;
        }

        /**
         * The write is queued before the packet is sent, so disk order follows event order even if
         * no one is listening.
         */
        public void store(int x, int z, byte[] data, long time) {
            this.tasks.add(new StoreTask(this.folder, x, z, data, time));

            if(this.listeners.isEmpty())
                return;

            // The update carries the generator's bytes unchanged, flagged offset=true, unlike
            // loaded entries, which lose their first byte.
            sendPacket(new UpdateAnswerPacket(id, time, new CompressedChunk(x, z, data, true)));
        }

        /**
         * Only listeners get a file scan; anyone else gets an empty set immediately on the calling
         * thread.
         */
        public void fetch(Player player, long time, Consumer<LongSet> result) {
            if(!this.listeners.contains(player)) {
                result.accept(LongSets.EMPTY_SET);
                return;
            }
            this.tasks.add(new FetchInfoTask(this.folder, time, result));
        }

        public void load(int x, int z, ObjLongConsumer<List<CompressedChunk>> result) {
            this.tasks.add(new LoadTask(this.folder, x, z, result));
        }

        public void sendPacket(IPregenPacket packet) {
            for(ServerPlayer player : this.listeners)
                NetworkManager.INSTANCE.sendToPlayer(packet, player);
        }

        public boolean isListening(Player player) {
            return this.listeners.contains(player);
        }

        /**
         * Only supporters that are ServerPlayers are added, since sendPacket needs ServerPlayer
         * targets.
         */
        public void addPlayer(Player player) {
            if(!SupporterManager.isSupporter(player))
                return;
            if(!(player instanceof ServerPlayer))
                return;
            this.listeners.add((ServerPlayer) player);
        }

        public void removePlayer(Player player) {
            this.listeners.remove(player);
        }

        public void remove() {
            MiniMapStorage.remove(this.folder, true);
        }
    }

    private static class FetchInfoTask implements Runnable {

        File folder;
        long lastTime;
        Consumer<LongSet> info;

        public FetchInfoTask(File source, long lastTime, Consumer<LongSet> info) {
            this.folder = source;
            this.lastTime = lastTime;
            this.info = info;
        }

        @Override
        public void run() {
            // A task with no stored chunks yet has no folder, so it reports no regions.
            if(!this.folder.exists()) {
                info.accept(LongSets.EMPTY_SET);
                return;
            }

            LongSet regions = new LongLinkedOpenHashSet();

            for(File file : this.folder.listFiles(this::isFileValid)) {

                try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                    ByteBuffer buf = ByteBuffer.allocate(Long.BYTES);
                    // Files whose 8-byte header cannot be read whole are skipped.
                    if (channel.read(buf, 0) != Long.BYTES)
                        continue;

                    long lastTime = buf.getLong(0);

                    // Regions whose last write is older than the client's time are left out, so
                    // only regions changed since then are reported.
                    if(lastTime < this.lastTime)
                        continue;

                    // "r.1.-1.dat" splits into r, 1, -1, dat, giving region x=1 and z=-1.
                    String[] name = file.getName().split("\\.");

                    regions.add(ChunkPos.m_45589_(Integer.parseInt(name[1]), Integer.parseInt(name[2])));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.info.accept(regions);
        }

        private boolean isFileValid(File directory, String name) {
            return name.endsWith(".dat");
        }
    }

    private static class LoadTask implements Runnable {

        File folder;
        int x;
        int z;
        ObjLongConsumer<List<CompressedChunk>> results;

        public LoadTask(File folder, int x, int z, ObjLongConsumer<List<CompressedChunk>> result) {
            this.folder = folder;
            this.x = x;
            this.z = z;
            this.results = result;
        }

        @Override
        public void run() {
            // x and z here are region coordinates, matching the name StoreTask builds from chunk
            // >> 5.
            File file = new File(this.folder, "r." + x + "." + z + ".dat");

            if(!file.exists()) {
                this.results.accept(ObjectLists.emptyList(), 0);
                return;
            }
            try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                // The buffer holds all 1024 entries (345,088 bytes) and starts zeroed, so entries
                // past the end of a short file read as not stored.
                ByteBuffer buf = ByteBuffer.allocate(MiniMapStorage.BYTE_OFFSET * 32 * 32);
                channel.read(buf, Long.BYTES);
                List<CompressedChunk> list = new ObjectArrayList<>();
                int entrySize = MiniMapStorage.BYTE_OFFSET;

                for(int i = 0; i < 32 * 32; i++) {
                    int start = i * entrySize;
                    buf.position(start);

                    // first byte of an entry marks whether the chunk was stored
                    if(buf.get() != 0) {
                        byte[] data = new byte[entrySize - 1];
                        buf.get(data);
                        // Entry i maps back to a chunk as row i / 32 and column i % 32; in region
                        // (1,-1), i = 933 gives chunk (37,-3).
                        list.add(new CompressedChunk(this.x * 32 + i % 32, this.z * 32 + i / 32, data, false));
                    }
                }

                // The header is read last and holds the time of the region's most recent store.
                buf = ByteBuffer.allocate(Long.BYTES);
                channel.read(buf, 0);

                this.results.accept(list, buf.getLong(0));
            }
            catch (Exception e) {
                e.printStackTrace();
                // On a read error the caller still gets exactly one answer, empty with time 0.
                this.results.accept(ObjectLists.emptyList(), 0);
            }
        }
    }

    private static class StoreTask implements Runnable {

        File folder;
        int x;
        int z;

        byte[] data;
        long gameTick;


        public StoreTask(File folder, int x, int z, byte[] data, long gameTick) {
            this.folder = folder;
            this.x = x;
            this.z = z;
            this.data = data;
            this.gameTick = gameTick;
        }

        @Override
        public void run() {
            if(!this.folder.exists()) {
                try {
                    this.folder.mkdirs();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Chunk (37,-3) goes to r.1.-1.dat, since 37 >> 5 = 1 and -3 >> 5 = -1.
            try (FileChannel channel = FileChannel.open(new File(this.folder, "r." + (this.x >> 5) + "." + (this.z >> 5) + ".dat").toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {

                // file layout: 8 byte game tick header, then 32x32 chunk entries of BYTE_OFFSET bytes each
                ByteBuffer buf = ByteBuffer.allocate(Long.BYTES);
                // The header is overwritten on every store, so it keeps the time of the latest
                // write to this region in queue order.
                buf.putLong(0, this.gameTick);
                channel.write(buf, 0);
                // Chunk (37,-3) lands in slot 29 * 32 + 5 = 933, at byte 933 * 337 + 8 = 314,429.
                channel.write(ByteBuffer.wrap(data), ((this.z & 31) * 32 + (this.x & 31)) * BYTE_OFFSET + Long.BYTES);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class CompressedChunk {

        public final int x;
        public final int z;
        public final byte[] data;
        /**
         * True when the data is the generator's full array, false when LoadTask has already
         * stripped the leading flag byte.
         */
        public final boolean offset;

        public CompressedChunk(int x, int z, byte[] data, boolean offset) {
            this.x = x;
            this.z = z;
            this.data = data;
            this.offset = offset;
        }

        public long asRegionPos() {
            // The shift floors toward negative infinity, so chunk -1 belongs to region -1, not 0.
            return ChunkPos.m_45589_(this.x >> 5, this.z >> 5);
        }

        /**
         * Reads the layout that write produces: int x, int z, 16-bit length, data bytes, then the
         * offset flag.
         */
        public static CompressedChunk load(DataInputStream stream) throws IOException {
            int x = stream.readInt();
            int z = stream.readInt();

            byte[] data = new byte[stream.readShort()];
            stream.readFully(data);
            return new CompressedChunk(x, z, data, stream.readBoolean());
        }

        public void write(DataOutputStream stream) throws IOException {
            stream.writeInt(this.x);
            stream.writeInt(this.z);
            // The length is written as 16 bits and read back signed, so arrays survive the round
            // trip only up to 32767 bytes.
            stream.writeShort(this.data.length);
            stream.write(this.data);
            stream.writeBoolean(this.offset);
        }
    }
}
