// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.storage.ChunkSerializer: a chunk's root tags as vanilla lays them out; the blocks are the generator's and are not stored.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ChunkSerializer {
    // The root "Status" tells a finished chunk from one still generating
    public static ChunkStatus.ChunkType m_63485_(CompoundTag tag) {
        String status = tag.m_128461_("Status");
        return status.equals("minecraft:full") || status.equals("full") ? ChunkStatus.ChunkType.LEVELCHUNK : ChunkStatus.ChunkType.PROTOCHUNK;
    }

    public static CompoundTag m_63454_(ServerLevel level, ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("DataVersion", 3120);
        tag.m_128405_("xPos", chunk.m_7697_().f_45578_);
        tag.m_128405_("yPos", chunk.m_141937_() >> 4);
        tag.m_128405_("zPos", chunk.m_7697_().f_45579_);
        tag.m_128356_("LastUpdate", level.m_46467_());
        tag.m_128356_("InhabitedTime", chunk.inhabitedTime);
        tag.m_128359_("Status", "minecraft:" + chunk.m_6415_());
        return tag;
    }

    public static void read(ChunkAccess chunk, CompoundTag tag) {
        chunk.setStatus(ChunkStatus.m_62397_(tag.m_128461_("Status")));
        chunk.inhabitedTime = tag.m_128454_("InhabitedTime");
    }
}
