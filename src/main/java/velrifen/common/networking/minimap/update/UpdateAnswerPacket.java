/*
 * Sends a batch of compressed minimap chunks for one map id, with a time value, from server to
 * client. The chunks are serialized into a gzip byte array that is written after the id and time,
 * and read reverses these steps. The result goes to the client minimap only for supporters.
 */
package velrifen.common.networking.minimap.update;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.client.ClientHandler;
import velrifen.common.generator.MiniMapStorage.CompressedChunk;
import velrifen.common.manager.SupporterManager;
import velrifen.common.networking.IPregenPacket;

public class UpdateAnswerPacket implements IPregenPacket {
	
	UUID id;
	List<CompressedChunk> chunks = new ObjectArrayList<>();
	long time;
	
	public UpdateAnswerPacket() {
	}
	
	public UpdateAnswerPacket(UUID id, long time, CompressedChunk... compressedChunks) {
		this.id = id;
		this.time = time;
		// The varargs constructor copies the array into its own list and may log the count. The
		// List constructor keeps the caller's list itself, so changes made to it before write are
		// sent.
		this.chunks.addAll(ObjectArrayList.wrap(compressedChunks));
		if (PregenConfig.LOG_INFO)
			ChunkVelrifen.LOGGER.info("Sync Packet Send. Regions: " + compressedChunks.length);
	}
	
	public UpdateAnswerPacket(UUID id, long time, List<CompressedChunk> chunks) {
		this.id = id;
		this.time = time;
		this.chunks = chunks;
	}
	
	@Override
	public void write(FriendlyByteBuf buffer) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Closing the stream at the end of try finishes the gzip data before toByteArray takes the
		// bytes.
		try (var data = new DataOutputStream(new GZIPOutputStream(stream))) {
			// The count is written inside the compressed stream, ahead of the chunks, as a short.
			data.writeShort(this.chunks.size());
			for (int i = 0, m = this.chunks.size(); i < m; i++) {
				chunks.get(i).write(data);
			}
		} catch (Exception e) {
			// A failure is only printed; the id, time and whatever bytes were produced are still
			// written.
			e.printStackTrace();
		}
		
		
		buffer.m_130077_(this.id);
		buffer.writeLong(this.time);
		buffer.m_130087_(stream.toByteArray());
	}
	
	@Override
	public void read(FriendlyByteBuf buffer) {
		this.id = buffer.m_130259_();
		this.time = buffer.readLong();
		try (var stream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(buffer.m_130052_())))) {
			int m = stream.readShort();
			for (int i = 0; i < m; i++) {
				this.chunks.add(CompressedChunk.load(stream));
			}
		} catch (Exception e) {
			// A failure while reading keeps any chunks already loaded.
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void process(Player player) {
		if (!SupporterManager.isSupporter(player))
			return;
		// Uses the id, time and chunk overload of onInfoReceived, not the hash-based one.
		ClientHandler.INSTANCE.miniMap.onInfoReceived(this.id, this.time, this.chunks);
	}
}
