// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_end"));
    private final ResourceKey<Level> dimension;
    private final DimensionType type;
    private final boolean clientSide;
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide) {
        this.dimension = dimension;
        this.type = type;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return type;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    @Override
    public int m_141937_() {
        // Fixed here for every dimension; Minecraft reads the bottom from the dimension type, 0
        // for the nether.
        return -64;
    }

    public int m_151558_() {
        // Fixed here too; Minecraft adds the dimension type's height to that bottom.
        return 320;
    }

    public LevelChunk m_6325_(int x, int z) {
        return (LevelChunk) m_6522_(x, z, ChunkStatus.f_62326_, true);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Minecraft gives void air outside the build height without a chunk; here the chunk is
        // always asked.
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    // Blocks are not stored one by one here, so only the block's entity goes
    public boolean m_7471_(BlockPos pos, boolean moved) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_62954_().remove(pos) != null;
    }

    public abstract LevelEntityGetter<Entity> m_142646_();

    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        m_142646_().m_142232_(box, entity -> {
            T cast = test.m_141992_(entity);
            if (cast != null && filter.test(cast)) found.add(cast);
        });
        return found;
    }
}
