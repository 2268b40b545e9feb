/*
 * Holds pending chunk tasks in one map per priority level, keyed by packed chunk position, and
 * hands out batches for generation while keeping chunks taken in the same batch apart. Adding
 * (m_140535_) and re-prioritising (m_140521_) fill the level maps and pull firstQueue down.
 * updateQueueHeight pushes firstQueue back up past empty levels, and heightMap records each
 * chunk's lowest level so its higher entries are skipped. m_140518_ walks the levels upward from
 * firstQueue and checks spacing with the radius table built in the constructor. It turns empty
 * task slots into runnables that add the chunk to f_140512_, and m_140530_ later removes it.
 */
package velrifen.common.generator.overrider;

import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Either;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.server.level.ChunkTaskPriorityQueue;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;

public class CustomTaskPriorityQueue<T> extends ChunkTaskPriorityQueue<T> {

    /**
     * One map per priority level, indexed by priority; each map keeps insertion order and holds a
     * chunk's tasks, where an empty Optional is a slot that only acquires the chunk.
     */
    protected List<Long2ObjectMap<List<Optional<T>>>> f_140509_ = new ObjectArrayList<>();
    /**
     * Lowest level that may hold tasks, equal to f_140508_ when every level is empty; scans start
     * here, so it must never sit above a non-empty level.
     */
    private volatile int firstQueue = f_140508_;
    protected final String f_140511_;
    /**
     * Chunks whose acquire runnable has run and that m_140530_ has not yet released; its size is
     * checked against f_140513_ before any batch is built.
     */
    protected final LongSet f_140512_ = new LongOpenHashSet();
    protected final Long2IntMap heightMap = new Long2IntLinkedOpenHashMap();
    protected final int f_140513_;
    /**
     * Spacing table: a lone status index maps to that status's distance to the next listed status,
     * and (high index << 8) | low index maps to the distance between two statuses.
     */
    protected Int2IntMap radius = new Int2IntOpenHashMap();

    public CustomTaskPriorityQueue(String name, int maxTasks) {
        super(name, maxTasks);
        this.f_140511_ = name;
        this.f_140513_ = maxTasks;
        // Creates exactly f_140508_ empty level maps so any priority from 0 to f_140508_ - 1 can
        // be indexed.
        for (int i = f_140508_; i-- != 0; ) {
            f_140509_.add(new Long2ObjectLinkedOpenHashMap<>());
        }
        radius.put(ChunkStatus.f_62326_.m_62445_(), this.calculateDistance(ChunkStatus.f_62326_, ChunkStatus.f_62322_));
        radius.put(ChunkStatus.f_62322_.m_62445_(), this.calculateDistance(ChunkStatus.f_62322_, ChunkStatus.f_62321_));
        radius.put(ChunkStatus.f_62321_.m_62445_(), this.calculateDistance(ChunkStatus.f_62321_, ChunkStatus.f_62315_));
        // Registers every pair among the four statuses, with the first argument's index in the
        // high byte.
        this.addRadius(ChunkStatus.f_62326_, ChunkStatus.f_62322_);
        this.addRadius(ChunkStatus.f_62326_, ChunkStatus.f_62321_);
        this.addRadius(ChunkStatus.f_62326_, ChunkStatus.f_62315_);
        this.addRadius(ChunkStatus.f_62322_, ChunkStatus.f_62321_);
        this.addRadius(ChunkStatus.f_62322_, ChunkStatus.f_62315_);
        this.addRadius(ChunkStatus.f_62321_, ChunkStatus.f_62315_);
    }

    protected void addRadius(ChunkStatus from, ChunkStatus to) {
        radius.put((from.m_62445_() << 8) | to.m_62445_(), this.calculateDistance(from, to));
    }

    /**
     * Sums m_62488_ of each status while stepping through m_62482_ from 'from', stopping at 'to'
     * or at f_62314_; from == to gives 0.
     */
    protected int calculateDistance(ChunkStatus from, ChunkStatus to) {
        int radius = 0;
        while (from != to && from != ChunkStatus.f_62314_) {
            radius += from.m_62488_();
            from = from.m_62482_();
        }
        return radius;
    }

    private boolean isEmpty(Optional<T> optional) {
        return !optional.isPresent();
    }

    /**
     * Advances firstQueue past empty level maps, stopping at f_140508_ when none is left.
     */
    protected void updateQueueHeight() {
        while (this.firstQueue < f_140508_ && this.f_140509_.get(this.firstQueue).isEmpty()) {
            ++this.firstQueue;
        }
    }

    @Override
    protected void m_140521_(int oldPriority, ChunkPos chunkPos, int newPriority) {
        // Priorities at or above f_140508_ have no map, so nothing is moved for them.
        if (oldPriority < f_140508_) {
            Long2ObjectMap<List<Optional<T>>> chunk2TaskMap = this.f_140509_.get(oldPriority);
            List<Optional<T>> tasks = chunk2TaskMap.remove(chunkPos.m_45588_());
            // firstQueue is re-checked only when the removed entry may have emptied the lowest
            // level.
            if (oldPriority == this.firstQueue) {
                this.updateQueueHeight();
            }
            if (tasks != null && !tasks.isEmpty()) {
                this.f_140509_.get(newPriority).computeIfAbsent(chunkPos.m_45588_(), key -> Lists.newArrayList()).addAll(tasks);
                // Tasks moved below firstQueue must be reachable by the next scan.
                this.firstQueue = Math.min(this.firstQueue, newPriority);
            }
            // Runs even when nothing was moved, so heightMap drops a chunk that no longer has any
            // entry.
            this.updateHeight(chunkPos.m_45588_());
        }
    }

    /**
     * Finds the chunk's lowest non-empty level by scanning up from firstQueue; if no level holds
     * it, the chunk leaves heightMap and then reads as 0.
     */
    public void updateHeight(long key) {
        for (int i = this.firstQueue; i < f_140508_; ++i) {
            Long2ObjectMap<List<Optional<T>>> chunk2TaskMap = this.f_140509_.get(i);
            if (chunk2TaskMap.containsKey(key)) {
                this.heightMap.put(key, i);
                return;
            }
        }
        this.heightMap.remove(key);
    }

    @Override //This will add a task
    protected void m_140535_(Optional<T> task, long chunkPos, int priority) {
        this.f_140509_.get(priority).computeIfAbsent(chunkPos, key -> Lists.newArrayList()).add(task);
        this.firstQueue = Math.min(this.firstQueue, priority);
        //save height
        this.updateHeight(chunkPos);
    }

    @Override
    protected void m_140530_(long chunkPos, boolean clear) {
        // Every level is visited because one chunk can have entries at several priorities.
        for (Long2ObjectMap<List<Optional<T>>> chunk2TaskMap : this.f_140509_) {
            List<Optional<T>> list = chunk2TaskMap.get(chunkPos);
            if (list != null) {
                if (clear) {
                    list.clear();
                } else {
                    // Without clear, only empty Optional slots are dropped and real tasks stay
                    // queued.
                    list.removeIf(this::isEmpty);
                }

                if (list.isEmpty()) {
                    chunk2TaskMap.remove(chunkPos);
                }
            }
        }
        this.updateQueueHeight();
        // Releases the chunk so it no longer counts toward f_140513_.
        this.f_140512_.remove(chunkPos);
        this.updateHeight(chunkPos);
    }

    /**
     * The chunk is marked as held only when this runnable runs, not when it is handed out.
     */
    private Runnable acquire(long key) {
        return () -> this.f_140512_.add(key);
    }

    @Nullable
    public Stream<Either<T, Runnable>> m_140518_() { //1024 tasks max at once per queue(stage)
        // Returns null when the held chunks already reach f_140513_ or no level has tasks.
        if (this.f_140512_.size() < this.f_140513_ && this.firstQueue < f_140508_) {
            // Batch cap: with 1000 chunks held, at most 24 tasks are collected.
            int roomLeft = 1024 - this.f_140512_.size();
            List<Either<T, Runnable>> list = new ObjectArrayList<>();
            Long2ObjectMap<ChunkStatus> statusMap = new Long2ObjectLinkedOpenHashMap<>();
            for (int i = this.firstQueue; i < f_140508_ && list.size() < roomLeft; ++i) {
                if (!f_140509_.get(i).isEmpty()) {
                    // Levels below 33 share status f_62326_; level 33 and above map to m_156185_(i
                    // - 33), so level 35 gives m_156185_(2).
                    ChunkStatus currentStatus = i < 33 ? ChunkStatus.f_62326_ : ChunkStatus.m_156185_(i - 33);
                    Long2ObjectMap<List<Optional<T>>> tasksMap = this.f_140509_.get(i);
                    Iterator<Long2ObjectMap.Entry<List<Optional<T>>>> iter = Long2ObjectMaps.fastIterator(tasksMap);
                    while (iter.hasNext() && list.size() < roomLeft) { //collect tasks
                        Long2ObjectMap.Entry<List<Optional<T>>> entry = iter.next();
                        long chunk = entry.getLongKey();
                        // The chunk still has tasks at a level below i, so its entry here waits
                        // until those are handed out.
                        if (this.heightMap.get(chunk) < i) //skip this one
                            continue;
                        // statusMap only holds chunks taken in this call, so spacing is enforced
                        // within one batch, not against earlier batches.
                        if (this.canTaskBeExecuted(chunk, currentStatus, statusMap)) {
                            statusMap.put(chunk, currentStatus);
                            for (Optional<T> optional : entry.getValue()) {
                                list.add(optional.<Either<T, Runnable>>map(Either::left).orElseGet(() -> Either.right(this.acquire(chunk))));
                            }
                            // The whole entry goes once its tasks are copied; updateHeight then
                            // moves the chunk's height to its next level or drops it.
                            iter.remove();
                            this.updateHeight(chunk);
                            // This break leaves only the current level's map; the outer loop goes
                            // on with the next level.
                            if (currentStatus == ChunkStatus.f_62322_)
                                break; //force single collect
                        }
                    }
                }
            }
            this.updateQueueHeight();
            return list.stream();
        }
        return null;
    }

    protected boolean canTaskBeExecuted(long key, ChunkStatus currentStatus, Long2ObjectMap<ChunkStatus> areaMap) {
        int askX = ChunkPos.m_45592_(key);
        int askZ = ChunkPos.m_45602_(key);
        // If a status's own entry is 3, this gives 6, and chunks of that status must then be more
        // than 6 apart on x or z.
        int doubleDistance = radius.get(currentStatus.m_62445_()) * 2;
        ObjectIterator<Long2ObjectMap.Entry<ChunkStatus>> iterator = Long2ObjectMaps.fastIterable(areaMap).iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry<ChunkStatus> entry = iterator.next();
            ChunkStatus other = entry.getValue();
            // Mixed statuses use the pair entry plus one; a pair missing from the table reads as 0
            // from the fastutil map, giving 1.
            int distance = other == currentStatus ? doubleDistance : radius.get(findRadius(other, currentStatus)) + 1;
            long chunkPos = entry.getLongKey();
            // Rejects when the other chunk lies within distance on both axes: with distance 6 and
            // a chunk taken at (0, 0), (6, -2) is rejected and (7, 0) passes.
            if (distance >= Math.abs(ChunkPos.m_45592_(chunkPos) - askX) && distance >= Math.abs(ChunkPos.m_45602_(chunkPos) - askZ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the larger index in the high byte, whichever argument holds it; equal indices i give (i
     * << 8) | i.
     */
    protected int findRadius(ChunkStatus left, ChunkStatus right) {
        return (left.m_62445_() > right.m_62445_()) ? (left.m_62445_() << 8) | right.m_62445_() : (right.m_62445_() << 8) | left.m_62445_();
    }

    public String toString() {
        return this.f_140511_ + " " + this.firstQueue + "...";
    }

}
