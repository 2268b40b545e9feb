/*
 * Listens for Forge events for the preview. Chunk-generated events go to the WorldData registered
 * in genData for that dimension, and check events receive that WorldData's predicate; dimensions
 * without an entry are ignored. Loading and unloading a server level adds and removes a mapping
 * from the level's light engine to its dimension id.
 */
package velrifen.client.preview.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import velrifen.client.preview.world.WorldData;
import velrifen.common.base.PregenEvent;

public class EventManager {

	/**
	 * The map is held by reference, so entries the caller adds or removes later are seen by the
	 * next event.
	 */
	Map<ResourceLocation, WorldData> genData;
	Map<LevelLightEngine, ResourceLocation> toWorlds = new ConcurrentHashMap<>();
	
	public EventManager(Map<ResourceLocation, WorldData> genData) {
		this.genData = genData;
	}
	
	@SubscribeEvent
	public void onWorldLoad(LevelEvent.Load event) {
		if(event.getLevel() instanceof ServerLevel) {
			ServerLevel world = (ServerLevel)event.getLevel();
			this.toWorlds.put(world.m_7726_().m_7827_(), world.m_46472_().m_135782_());
		}
	}
	
	@SubscribeEvent
	public void onWorldUnload(LevelEvent.Unload event) {
		if(event.getLevel() instanceof ServerLevel) {
			this.toWorlds.remove(((ServerLevel)event.getLevel()).m_7726_().m_7827_());
		}
	}
	
	@SubscribeEvent
	public void onPregenEvent(PregenEvent.Generated event) {
		WorldData data = this.genData.get(event.getWorld().m_46472_().m_135782_());
		if(data!=null) {
			data.addChunk(event.getChunk());
		}
	}
	
	@SubscribeEvent
	public void onPregenCheckEvent(PregenEvent.Check event) {
		WorldData data = this.genData.get(event.getWorld().m_46472_().m_135782_());
		if(data!=null) {
			event.setPredicate(data.createPredicate());
		}
	}
}
