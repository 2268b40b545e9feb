package velrifen.client.helpers;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Receives the dimension ids a DimensionInfoRequest asked for.
 */
public interface IDimensionAcceptor {
	
	void onDimensionSync(List<ResourceLocation> dimensions);
}
