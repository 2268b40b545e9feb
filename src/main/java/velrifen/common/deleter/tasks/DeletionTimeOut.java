/*
 * Builds a deletion job that removes stored chunks outside a square of half-width radius around a
 * center when their saved data shows little use: a proto chunk, or an InhabitedTime no larger than
 * timeOut. createTask scans region files on a fixed thread pool, one job per region, and each job
 * returns a ScanResult whose BitSet marks the chunks to delete. The calling thread polls the
 * futures, merges the sets into a map keyed by region, and passes that map and the center to
 * ChunkDeleter.init. The shared progress object counts scanned chunks and signals cancellation
 * through isAlive, which the workers and the polling loop both check.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.DataInputStream;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.chunk.storage.RegionFile;

import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public class DeletionTimeOut extends BaseDeletionTask
{
        ChunkPos center;
        int radius;
        long timeOut;
        /**
         * -1 means the size is not yet known; getTaskSize then computes it once, and write omits
         * the key so the value is still unknown after a reload.
         */
        long cachedSize = -1;

        public DeletionTimeOut(CompoundTag nbt) {
                super(nbt);
                this.center = new ChunkPos(nbt.m_128454_("center"));
                this.radius = nbt.m_128451_("radius");
                this.timeOut = nbt.m_128454_("time");                
                this.cachedSize = nbt.m_128441_("cache") ? nbt.m_128454_("cache") : -1;
        }

        public DeletionTimeOut(String name,ResourceKey<Level> type,ChunkPos center,int radius,long time) {
                super(name,type);
                this.center = center;
                this.radius = radius;
                this.timeOut = time;
        }

        @Override
        public CompoundTag write() {
                CompoundTag nbt = super.write();
                nbt.m_128405_("radius", this.radius);
                nbt.m_128356_("time", this.timeOut);
                nbt.m_128356_("center", this.center.m_45588_());
                if(cachedSize != -1) {
                        nbt.m_128356_("cache", this.cachedSize);
                }
                return nbt;
        }

        @Override
        public byte getId() {
                return 6;
        }

        @Override
        public String getShapeName() {
                return "TimeOut";
        }

        @Override
        public long getTaskSize() {
                // Before any scan this is the count from calculateCacheSize, which does not check
                // chunk age; createTask later overwrites it with the number of chunks actually
                // marked.
                return this.cachedSize == -1 ? this.cachedSize = this.calculateCacheSize() : this.cachedSize;
        }

        @Override
        public void append(MutableComponent builder) {

                ITask.convert("Type=Cleanup, ", builder, ChatFormatting.DARK_PURPLE);
                ITask.convert("Timout=" + this.timeOut + ", ", builder, ChatFormatting.DARK_PURPLE);

                ITask.convert("X=" + this.center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
                ITask.convert("Z=" + this.center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
                ITask.convert("MinRadius=" + this.radius, builder, ChatFormatting.BLUE);
        }

        @Override
        public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
                List<Future<ScanResult>> list = new ObjectArrayList<>();
                ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                // Each region holds 32 by 32 = 1024 chunks, so the maximum is one unit per chunk;
                // skipped regions add their 1024 at once and scanned ones add 1 per chunk.
                progress.setMax(this.getRegionFiles().size() * 1024l);
                for (Path subFile : this.getRegionFiles()) {
                        String[] name = subFile.getFileName().toString().split("\\.");
                        // Region coordinates come from the second and third dot-separated parts of
                        // the file name. Shifting left by 5 multiplies by 32 to reach the region's
                        // first chunk, and subtracting the center turns that into an offset.
                        // Example: with center (0,0), file r.1.0.mca gives minX 32 and minZ 0.
                        int minX = (Integer.parseInt(name[1]) << 5) - this.center.f_45578_;
                        int minZ = (Integer.parseInt(name[2]) << 5) - this.center.f_45579_;

                        // Region lies fully inside the kept radius, nothing to scan
                        if (minX >= -this.radius && minX + 32 <= this.radius && minZ >= -this.radius && minZ + 32 <= this.radius) {
                                progress.growValue(1024);
                                continue;
                        }

                        list.add(service.submit(() -> {
                                // A job that starts after cancellation returns an empty set, which
                                // apply ignores, so that region contributes nothing.
                                if (!progress.isAlive()) {
                                        return new ScanResult(ChunkPos.m_45589_(Integer.parseInt(name[1]), Integer.parseInt(name[2])), new BitSet());
                                }

                                long regionKey = ChunkPos.m_45589_(Integer.parseInt(name[1]), Integer.parseInt(name[2]));
                                BitSet set = new BitSet(1024);
                                try (RegionFile region = new RegionFile(subFile, subFile.getParent(), false)) {
                                        // Checking isAlive on every iteration lets a cancelled
                                        // scan stop partway through a region; the bits set so far
                                        // are still returned.
                                        for (int i = 0; i < 1024 && progress.isAlive(); i++) {
                                                // Bit i stands for local x i % 32 and local z i /
                                                // 32, and x and z are offsets from the center. With
                                                // center (0,0) and radius 40, chunk 10 of r.1.0 has
                                                // x 42 and z 0, which lies outside the square.
                                                int x = i % 32 + minX;
                                                int z = (i / 32) + minZ;
                                                ChunkPos pos = new ChunkPos(i % 32, i / 32);

                                                // The bounds test and the region check come first,
                                                // so canBeDeleted reads chunk data only for chunks
                                                // outside the square.
                                                if ((x > radius || x < -radius || z > radius || z < -radius) && region.m_63682_(pos) && this.canBeDeleted(region, pos)) {
                                                        set.set(i);
                                                }
                                                progress.growValue(1);
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }

                                return new ScanResult(regionKey, set);
                        }));
                }
                service.shutdown();

                Long2ObjectMap<BitSet> toDelete = new Long2ObjectOpenHashMap<>();
                long total = 0;
                // The loop polls every 5 ms until all futures are merged or progress stops being
                // alive. A finished future is removed and i is decremented, so the element that
                // shifts into slot i is not skipped.
                while (progress.isAlive() && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).isDone()) {
                                        try {
                                                // get does not block here because isDone was checked
                                                // first; a job that threw is printed and its region
                                                // is dropped.
                                                total += list.remove(i--).get().apply(toDelete);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                }
                        }

                        try {
                                Thread.sleep(5);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                service.shutdown();

                // On cancellation the unfinished jobs are cancelled and shutdownNow tries to
                // interrupt the pool threads, so createTask returns without waiting for them.
                if (!progress.isAlive() && list.size() > 0) {
                        for (Future<ScanResult> entry : list) {
                                entry.cancel(true);
                        }
                        service.shutdownNow();
                }
                this.cachedSize = total;
                return new ChunkDeleter(type,this.getSaveFile(), world).init(toDelete, this.center, progress);
        }
        
        /**
         * A chunk qualifies when its stored tag reads as a proto chunk or its InhabitedTime is at
         * most timeOut. A null stream, a null tag or any exception while reading gives false, so
         * unreadable chunks are never marked.
         */
        public boolean canBeDeleted(RegionFile file,ChunkPos pos) {
                try(DataInputStream stream = file.m_63645_(pos)) {
                        if(stream != null) {
                                CompoundTag nbt = NbtIo.m_128928_(stream);
                                return nbt != null && (ChunkSerializer.m_63485_(nbt) == ChunkStatus.ChunkType.PROTOCHUNK || nbt.m_128454_("InhabitedTime") <= this.timeOut);
                        }
                }catch(Exception e) {}
                return false;
        }
        
        /**
         * Uses the same region skip and bounds tests as createTask but never reads chunk data, so
         * the count can include chunks that canBeDeleted would reject. A region that fails to open
         * is printed and adds nothing.
         */
        private long calculateCacheSize() {
                long total = 0;
                for (Path subFile : this.getRegionFiles()) {
                        String[] name = subFile.getFileName().toString().split("\\.");
                        int minX = (Integer.parseInt(name[1]) << 5) - this.center.f_45578_;
                        int minZ = (Integer.parseInt(name[2]) << 5) - this.center.f_45579_;

                        if (minX >= -this.radius && minX + 32 <= this.radius && minZ >= -this.radius && minZ + 32 <= this.radius)
                                continue;

                        try(RegionFile file = new RegionFile(subFile, subFile.getParent(), false)) {
                                for (int i = 0; i < 1024; i++) {
                                        int x = i % 32 + minX;
                                        int z = (i / 32) + minZ;

                                        if ((x > radius || x < -radius || z > radius || z < -radius) && file.m_63682_(new ChunkPos(i % 32, i / 32))) {
                                                total++;
                                        }
                                }
                        }catch(Exception e) {
                                e.printStackTrace();
                        }
                }
                return total;
        }

        /**
         * Result of one region's scan: the region key built from the file name's coordinates, and
         * the bits of the chunks to delete.
         */
        static class ScanResult
        {
                long pos;
                BitSet set;

                public ScanResult(long pos,BitSet set) {
                        this.pos = pos;
                        this.set = set;
                }

                /**
                 * Puts the set only when it has bits, so the map holds only regions with work, and
                 * returns the number of marked chunks for the running total.
                 */
                public long apply(Long2ObjectMap<BitSet> map) {
                        if (!this.set.isEmpty()) {
                                map.put(this.pos, this.set);
                                return this.set.cardinality();
                        }
                        return 0;
                }
        }

}
