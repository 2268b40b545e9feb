/*
 * Declares the contract for status panels that decode their state from a network buffer and draw
 * themselves, and keeps a registry that maps numeric ids to factories. init registers the pregen
 * and deletion panels. create then builds a fresh instance for a received id, which read fills
 * before render is called.
 */
package velrifen.client.info;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.text.DecimalFormat;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.commons.lang3.time.DurationFormatUtils;

import velrifen.base.api.IRenderHelper;

public interface IProcessorInfo {
	
	DecimalFormat FORMAT = new DecimalFormat("###,###");
	Int2ObjectMap<Supplier<IProcessorInfo>> GENERATORS = new Int2ObjectLinkedOpenHashMap<>();
	
	static void init() {
		register(1, PregenProcessorInfo::new);
		register(2, DeletionProcessorInfo::new);
	}
	
	static void register(int id, Supplier<IProcessorInfo> info) {
		GENERATORS.put(id, info);
	}
	
	/**
	 * Returns null when the id was never registered, including any call made before init runs.
	 */
	static IProcessorInfo create(int id) {
		Supplier<IProcessorInfo> info = GENERATORS.get(id);
		if(info != null) return info.get();
		return null;
	}
	
	void read(FriendlyByteBuf buffer);
	
	@OnlyIn(Dist.CLIENT)
	void render(IRenderHelper helper, int left, int top);
	
	default int getWidth() {
		return 0;
	}
	
	default int getHeight() {
		return 0;
	}	
	
	int getID();
	
	default String getTime(long time) {
		return DurationFormatUtils.formatDuration(Math.abs(time), "HH:mm:ss");
	}
	
	/**
	 * Shifting by 20 bits divides by 1,048,576 and truncates, so 1,572,864 bytes gives 1.
	 */
	static long toMB(long base) {
		return base >> 20;
	}

}
