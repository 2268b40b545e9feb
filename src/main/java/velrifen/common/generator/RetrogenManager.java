/*
 * Keeps a set of feature ids chosen for retrogen and places just those features into an already
 * generated chunk. The shared INSTANCE is changed through enableFeature and disableFeature,
 * replaced on the client by onSyncPacket, and read by retrogenChunks, which
 * GenerationType.RETROGEN calls with a chunk and its 17x17 neighbourhood. retrogenChunks builds a
 * world-gen region over those chunks, derives a decoration seed from the chunk corner, and runs
 * decorate for each decoration step in order; decorate places each active feature of the chunk's
 * biome for that step. Failures become crash reports, which the outer catch logs instead of
 * passing on.
 */
package velrifen.common.generator;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Set;

import net.minecraft.CrashReport;
import net.minecraft.ReportedException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.data.BuiltinRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import velrifen.ChunkVelrifen;

public class RetrogenManager {

	public static final RetrogenManager INSTANCE = new RetrogenManager();
	
	/**
	 * A linked set, so ids keep the order they were enabled in.
	 */
	Set<ResourceLocation> activeFeatures = new ObjectLinkedOpenHashSet<>();
	

	public Set<ResourceLocation> getInactiveFeatures() {
		// All ids of the registry minus the active ones, in registry order; the copy can be
		// changed freely.
		Set<ResourceLocation> ids = new ObjectLinkedOpenHashSet<>(BuiltinRegistries.f_123861_.m_6566_());
		ids.removeAll(activeFeatures);
		return ids;
	}
	
	public Set<ResourceLocation> getActiveFeatures() {
		// A copy, so callers cannot change the active set through it.
		return new ObjectLinkedOpenHashSet<ResourceLocation>(activeFeatures);
	}
	
	public void enableFeature(ResourceLocation loc) {
		activeFeatures.add(loc);
	}
	
	public void disableFeature(ResourceLocation loc) {
		activeFeatures.remove(loc);
	}
	
	public boolean isActive(ResourceLocation feature) {
		return activeFeatures.contains(feature);
	}
	
	@OnlyIn(Dist.CLIENT)
	public void onSyncPacket(Set<ResourceLocation> active) {
		// Replaces the whole set, so ids missing from the packet are disabled.
		activeFeatures.clear();
		activeFeatures.addAll(active);
	}
	
	public void retrogenChunks(LevelChunk chunk, List<ChunkAccess> cachedChunks) {
		// With nothing active, no region or random is built at all.
		if(activeFeatures.isEmpty())
			return;
		
		
		// Offset 8, 8, 8 gives the middle of the chunk's first section; cornerX and cornerZ undo the
		// X and Z shift, leaving the chunk's corner for the seed and, at the lowest y, for placement.
		BlockPos middle = chunk.m_7697_().m_45615_().m_7918_(8, 8, 8);
		int cornerX = middle.m_123341_() - 8;
		int cornerZ = middle.m_123343_() - 8;
		try {
            ServerLevel world = (ServerLevel) chunk.m_62953_();
            WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.m_224599_()));
            long decorationSeed = random.m_64690_(world.m_7328_(), cornerX, cornerZ);
            ChunkGenerator chunkgenerator = world.m_7726_().m_8481_();
			// The 8 matches the 17x17 list RETROGEN builds, eight chunks on each side of the
			// centre.
			WorldGenRegion region = new WorldGenRegion(world, cachedChunks, ChunkStatus.f_62326_, 8);

            // Biomes are kept per 4x4x4 cell, so the position is given in quarter blocks.
            Biome biome = chunk.m_203495_(middle.m_123341_() >> 2, middle.m_123342_() >> 2, middle.m_123343_() >> 2).m_203334_();
			
            BlockPos origin = new BlockPos(cornerX, chunk.m_141937_(), cornerZ);
            // Steps run in enum order; a crash report thrown from one step skips all later steps
            // and is caught by the outer catch below.
            for(GenerationStep.Decoration stage : GenerationStep.Decoration.values()) {
                try {
                    decorate(biome, stage, chunkgenerator, region, decorationSeed, random, origin);
                } catch (Exception exception) {
                    CrashReport crashreport = CrashReport.m_127521_(exception, "Biome decoration");
                    crashreport.m_127514_("Generation").m_128159_("CenterX", chunk.m_7697_().f_45578_).m_128159_("CenterZ", chunk.m_7697_().f_45579_).m_128159_("Step", stage).m_128159_("Seed", decorationSeed).m_128159_("Biome", ForgeRegistries.BIOMES.getKey(biome)).m_128159_("Chunk Velrifen Gen", true);
                    throw new ReportedException(crashreport);
                }
            }
		} catch (Exception e) {
            // Logged rather than rethrown, so a failing chunk does not fail the future that called
            // this.
            ChunkVelrifen.LOGGER.catching(e);
		}
	}

	private void decorate(Biome biome, GenerationStep.Decoration stage, ChunkGenerator generator, WorldGenLevel level, long decorationSeed, WorldgenRandom random, BlockPos pos) {
		// Position of the feature within its step's list, counting inactive ones, used with the
		// step ordinal to reseed the random.
		int i = 0;
		List<HolderSet<PlacedFeature>> steps = biome.m_47536_().m_47818_();
		// A biome may list fewer steps than there are; it places nothing in the missing ones
		if(stage.ordinal() >= steps.size())
			return;

        for(Holder<PlacedFeature> holder : steps.get(stage.ordinal())) {
            PlacedFeature feature = holder.m_203334_();

            // Inactive features still advance the index so the seeds of the active ones stay unchanged
            if(!activeFeatures.contains(BuiltinRegistries.f_123861_.m_7981_(feature.f_191775_().m_203334_()))) {
            	i++;
               continue;
            }
 

            // Reseeding per feature from the seed, index and step makes each feature's random
            // depend only on its place in the list, not on what ran before it.
            random.m_190064_(decorationSeed, i, stage.ordinal());

            try {
               feature.m_226377_(level, generator, random, pos);
               // Raised only after a successful placement; a failure throws instead.
               i++;
            } catch (Exception exception) {
               CrashReport crashreport = CrashReport.m_127521_(exception, "Feature placement");
               crashreport.m_127514_("Feature").m_128159_("Id", BuiltinRegistries.f_123861_.m_7981_(feature.f_191775_().m_203334_()));
               throw new ReportedException(crashreport);
            }
         }
	}
}
