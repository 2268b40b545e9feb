/*
 * Deletes every existing chunk outside a square kept area of the given radius around a center
 * chunk. It reads region files directly instead of using a shape builder: each region is scanned
 * slot by slot, and a bitset of chunks to delete is kept for each region. createTask builds those
 * bitsets and gives them to a ChunkDeleter, and calculateCacheSize applies the same test but only
 * counts. The count is cached in cachedSize and saved under "cache", so a reloaded task can report
 * its size without scanning again.
 */
package velrifen.common.deleter.tasks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.nio.file.Path;
import java.util.BitSet;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.RegionFile;

import velrifen.common.deleter.ChunkDeleter;
import velrifen.common.generator.tasks.ITask;
import velrifen.common.manager.IProcess;

public class DeletionExcess extends BaseDeletionTask {

    ChunkPos center;
    int radius;
    /**
     * -1 means not yet counted; getTaskSize fills it lazily and createTask overwrites it with its
     * own scan.
     */
    long cachedSize = -1;

    public DeletionExcess(CompoundTag tag) {
        super(tag);
        center = new ChunkPos(tag.m_128454_("center"));
        radius = tag.m_128451_("radius");
        // An absent "cache" key restores the uncounted state, matching write, which omits the key
        // while the value is -1.
        cachedSize = tag.m_128441_("cache") ? tag.m_128454_("cache") : -1L;
    }

    public DeletionExcess(String name, ResourceKey<Level> type, ChunkPos center, int radius) {
        super(name, type);
        this.center = center;
        this.radius = radius;
    }

    @Override
    public CompoundTag write() {
        CompoundTag nbt = super.write();
        nbt.m_128405_("radius", radius);
        nbt.m_128356_("center", center.m_45588_());
        if (cachedSize != -1) {
            nbt.m_128356_("cache", cachedSize);
        }
        return nbt;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public String getShapeName() {
        return "Excess";
    }

    @Override
    public long getTaskSize() {
        // The first call scans every region file, and later calls return the cached count.
        return cachedSize == -1 ? (cachedSize = calculateCacheSize()) : cachedSize;
    }

    @Override
    public void append(MutableComponent builder) {
        ITask.convert("Type=Trim, ", builder, ChatFormatting.DARK_PURPLE);
        ITask.convert("X=" + center.f_45578_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("Z=" + center.f_45579_ + ", ", builder, ChatFormatting.YELLOW);
        ITask.convert("MinRadius=" + radius, builder, ChatFormatting.BLUE);
    }

    @Override
    public ChunkDeleter createTask(ServerLevel world, IProcess.PrepaireProgress progress) {
        Long2ObjectMap<BitSet> toDelete = new Long2ObjectOpenHashMap<>();

        long total = 0;

        // 1024 chunk slots per region (32 by 32), so the maximum grows with the number of region
        // files.
        progress.setMax(getRegionFiles().size() * 1024L);

        for (Path subFile : getRegionFiles()) {
            // When progress is no longer alive, the scan stops, and the remaining regions are
            // neither marked nor counted in total.
            if (!progress.isAlive()) {
                break;
            }
            String[] name = subFile.getFileName().toString().split("\\.");

            // Region coordinates shifted left by 5 (times 32) give the region's first chunk, made
            // relative to the center. For example, region 1 with center x 10 gives minX = 32 - 10
            // = 22.
            int minX = (Integer.parseInt(name[1]) << 5) - center.f_45578_;
            int minZ = (Integer.parseInt(name[2]) << 5) - center.f_45579_;

            // A region taken as wholly inside the kept square is not opened, but its 1024 slots
            // still count toward progress. For example, radius 100 with minX 22 passes, since 22
            // >= -100 and 54 <= 100.
            if (minX >= -radius && minX + 32 <= radius && minZ >= -radius && minZ + 32 <= radius) {
                progress.growValue(1024);
                continue;
            }

            try (RegionFile file = new RegionFile(subFile, subFile.getParent(), false)) {
                BitSet set = new BitSet(1024);

                for (int i = 0; i < 1024; i++) {
                    // Slot i maps to local x = i % 32 and z = i / 32; for example slot 33 is local
                    // (1, 1).
                    int x = i % 32 + minX;
                    int z = i / 32 + minZ;

                    // Chunks with both relative coordinates within plus or minus radius are kept.
                    if ((x <= radius && x >= -radius) && (z <= radius && z >= -radius)) {
                        continue;
                    }

                    // Only slots the region file reports for that local position are marked, so
                    // total counts chunks actually present.
                    if (file.m_63682_(new ChunkPos(i % 32, i / 32))) {
                        set.set(i);
                        total++;
                    }
                }

                // Regions with nothing to delete are left out of the map, keyed by their region
                // coordinates.
                if (!set.isEmpty()) {
                    toDelete.put(ChunkPos.m_45589_(Integer.parseInt(name[1]), Integer.parseInt(name[2])), set);
                }

                progress.growValue(1024);
            } catch (Exception e) {
                // A region that fails to open or read is printed and skipped, so its slots are
                // neither marked nor added to progress.
                e.printStackTrace();
            }
        }

        // Replaces any earlier count with this scan's total, which is what write will then save.
        this.cachedSize = total;

        return new ChunkDeleter(type, getSaveFile(), world).init(toDelete, center, progress);
    }

    /**
     * Same region and chunk selection as createTask, without building bitsets or reporting
     * progress.
     */
    private long calculateCacheSize() {
        long total = 0;

        for (Path subFile : getRegionFiles()) {
            // region file names have the form r.<x>.<z>.mca
            String[] name = subFile.getFileName().toString().split("\\.");

            int minX = (Integer.parseInt(name[1]) << 5) - center.f_45578_;
            int minZ = (Integer.parseInt(name[2]) << 5) - center.f_45579_;

            if (minX >= -radius && minX + 32 <= radius && minZ >= -radius && minZ + 32 <= radius) {
                continue;
            }

            try (RegionFile file = new RegionFile(subFile, subFile.getParent(), false)) {
                for (int i = 0; i < 1024; i++) {
                    int x = i % 32 + minX;
                    int z = i / 32 + minZ;

                    // The exact complement of the keep test in createTask, so both methods select
                    // the same chunks.
                    if ((x > radius || x < -radius) || (z > radius || z < -radius)) {
                        if (file.m_63682_(new ChunkPos(i % 32, i / 32))) {
                            total++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return total;
    }
}
