/*
 * Loads a signed list of supporter keys on a background thread and answers whether a player is a
 * supporter. init either reads a per-user cache file or downloads a fresh copy, and
 * loadSupporterInfo checks the list's RSA signature before it replaces the shared set. The shared
 * state is INSTANCE.supporters. It is only ever replaced as a whole and is never changed in place.
 * The query methods fold a UUID into one long and look it up in that set, so they report no
 * supporters until init's thread has loaded a list.
 */
package velrifen.common.manager;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.mojang.util.UUIDTypeAdapter;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.UUID;

import net.harawata.appdirs.AppDirs;
import net.harawata.appdirs.AppDirsFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import velrifen.ChunkVelrifen;
import velrifen.PregenConfig;
import velrifen.common.utils.config.ConfigEntry;

public class SupporterManager
{
	/**
	 * Single holder of the shared set; every static query reads through it.
	 */
	private static final SupporterManager INSTANCE = new SupporterManager();
	/**
	 * Starts as the shared empty-set constant, and isLoaded compares against it by identity.
	 * Assigning any other set object therefore marks loading as finished.
	 */
	private LongSet supporters = LongSets.EMPTY_SET;

	/**
	 * Returns at once, because all file and network work runs on the "Supporter Download" thread.
	 * Any exception inside the try ends the attempt silently, but the thread still reaches the
	 * placeholder swap and the config reset below.
	 */
	public static void init()
	{
		new Thread(() -> {
			try
			{
				AppDirs dirs = AppDirsFactory.getInstance();
				// The cache lives in the per-user data directory resolved by AppDirs, not in the
				// game directory.
				Path cache = Paths.get(dirs.getUserDataDir("Pregen", "Stable", "ModAuthor", true)).resolve("supporters.json");
				if(Files.notExists(cache.getParent()))
					Files.createDirectories(cache.getParent());
				// Must run before the existence check so that a legacy file moved in here counts
				// as the cache.
				transferLegacy(cache);
				// The network is used only when no cache exists or a reload is forced; otherwise
				// the cached copy alone is verified and used.
				if(Files.notExists(cache) || reloadAnyways())
				{
					// Empty when the cache is missing or unreadable, which sends a forced reload
					// into the download branch.
					String etag = getETag(cache);
					HttpURLConnection con = (HttpURLConnection)new URL("https://files.supporters.example/.patreon/supporters.json").openConnection();
					// A forced reload downloads when the stored ETag is empty or differs from the
					// server's header. The comparison ignores case, so a cached "abc" against a
					// server "ABC" counts as unchanged and falls through to the cache branch.
					if(reloadAnyways() && (Strings.isNullOrEmpty(etag) || !etag.equalsIgnoreCase(con.getHeaderField("ETag"))))
					{
						JsonObject obj = parse(new InputStreamReader(con.getInputStream()));
						if(loadSupporterInfo(obj))
						{
							// The ETag is stored inside the saved JSON so getETag can read it back
							// next time, and it is saved only after the signature check passed.
							obj.addProperty("etag", con.getHeaderField("ETag"));
							saveCache(cache, obj);
							ChunkVelrifen.LOGGER.info("Successfully downloaded Supporter Info");
						}
						else if(Files.exists(cache))
						{
							loadSupporterInfo(parse(Files.newBufferedReader(cache)));
							ChunkVelrifen.LOGGER.info("Successfully loaded Supporter Info");
						}
						else ChunkVelrifen.LOGGER.info("Supporter Info Couldn't be downloaded");
					}
					else if(reloadAnyways())
					{
						if(!loadSupporterInfo(parse(Files.newBufferedReader(cache))))
							ChunkVelrifen.LOGGER.info("Couldn't load Supporters");
					}
					else
					{
						JsonObject obj = parse(new InputStreamReader(con.getInputStream()));
						if(loadSupporterInfo(obj))
						{
							obj.addProperty("etag", con.getHeaderField("ETag"));
							saveCache(cache, obj);
							ChunkVelrifen.LOGGER.info("Successfully downloaded Supporter Info");
						}
						else
						{
							ChunkVelrifen.LOGGER.info("Supporter server Data isn't Compatible with said version. Aborting");
						}
					}
				}
				else
				{
					// Cached data goes through the same signature check as a download.
					if(loadSupporterInfo(parse(Files.newBufferedReader(cache))))
						ChunkVelrifen.LOGGER.info("Successfully loaded Supporter Info");
					else ChunkVelrifen.LOGGER.info("Couldn't load Supporters");
				}
			}
			catch(Exception e)
			{}
			// Replace the placeholder set so isLoaded() reports true even if nothing could be loaded
			if(INSTANCE.supporters == LongSets.EMPTY_SET) INSTANCE.supporters = LongSets.unmodifiable(LongSets.EMPTY_SET);
			// The flag is cleared after every run, success or not, so a manual update request
			// forces a single reload.
			ConfigEntry.BoolValue value = PregenConfig.INSTANCE.updateSupporters;
			if(value.get())
			{
				value.set(false);
				PregenConfig.INSTANCE.save();
			}
		}, "Supporter Download").start();
	}

	/**
	 * Closes the reader after parsing; a parse failure throws before the close.
	 */
	private static JsonObject parse(Reader reader) throws Exception
	{
		JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
		reader.close();
		return obj;
	}

	/**
	 * If both files exist, the legacy file under the game directory is deleted. If only the legacy
	 * file exists, it is moved to the new path. Without a legacy file nothing changes.
	 */
	private static void transferLegacy(Path newFile) throws IOException
	{
		Path legacy = FMLPaths.GAMEDIR.get().resolve("pregen").resolve("supporters.json");
		boolean hasNew = Files.exists(newFile);
		boolean hasOld = Files.exists(legacy);
		if(hasNew && hasOld) Files.delete(legacy);
		else if(!hasNew && hasOld) Files.move(legacy, newFile, StandardCopyOption.REPLACE_EXISTING);
		else if(hasOld) Files.delete(legacy);
	}

	/**
	 * True on a dedicated server whenever the local date is a Monday, or whenever the
	 * updateSupporters config flag is set.
	 */
	private static boolean reloadAnyways()
	{
		return (FMLEnvironment.dist.isDedicatedServer() && LocalDate.now().getDayOfWeek() == DayOfWeek.MONDAY) || PregenConfig.INSTANCE.updateSupporters.get();
	}

	/**
	 * Returns the cached JSON's etag member. It returns an empty string when the file is missing
	 * or unparsable, or when it has no etag member; errors are printed, not thrown.
	 */
	private static String getETag(Path path)
	{
		if(Files.notExists(path)) return "";
		try
		{
			return JsonParser.parseReader(Files.newBufferedReader(path)).getAsJsonObject().get("etag").getAsString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Overwrites any existing file. A failure is only printed, and the in-memory set has already
	 * been replaced by then.
	 */
	private static void saveCache(Path path, JsonObject obj)
	{
		try
		{
			if(Files.notExists(path))
				Files.createDirectories(path.getParent());
			JsonWriter writer = new JsonWriter(Files.newBufferedWriter(path));
			Streams.write(obj, writer);
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The signed payload is each array entry written as an 8-byte big-endian long, in array order.
	 * For example, entries [1, 2] give 16 bytes ending in 01 and 02. Order and duplicates
	 * therefore affect the signature even though the set drops duplicates. This parsing runs
	 * outside the try, so a missing array or a non-numeric entry throws to the caller instead of
	 * returning false.
	 */
	private static boolean loadSupporterInfo(JsonObject obj)
	{
		JsonArray supporters = obj.getAsJsonArray("supporters");
		ByteBuffer buffer = ByteBuffer.allocate(8 * supporters.size());
		LongSet newSet = new LongOpenHashSet();
		for(JsonElement el : supporters)
		{
			long key = el.getAsLong();
			buffer.putLong(key);
			newSet.add(key);
		}
		try
		{
			// The supporter list is only accepted if its RSA signature matches
			Signature reader = Signature.getInstance("SHA256WithRSA");
			// The public key is X.509 DER bytes stored as a base-36 number; the
			// supporters_signature value uses the same base-36 form.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(new BigInteger("5ha6a2d4qdy17ttkg8evh74sl5a87djojwenu12k1lvy8ui6003k8z62hxfuyfmfvb3258f89vx8gh5j9idt5ib1o0u7lmtita8rz7l3wzzwpzz0nbxzqy4qufsx1toxjq9vs4l2th023n5huvg6piytc8nzoblvslqhfub5ohbeleiw8fqtvuxuu7pp18tih6wqg9fbrh7uowrfbgh7urq63xk9w1oal1jtytmstx6610wablc6m14hae5wpxahz5tny8w34jym9mioyjmx2vkleheuvdytf1dup4n06am0w1ds308b7v5sskhidgbsg944f3u76aodh5iptp8xc00sk85t7tbjis5brp92bbkra8eg4t5256d10bc43y9v1zjoz9ofq8bov1yj2qd0ovo67ndx7gjczk6xtnags3hyah8o3gnouw3ctfdf6m65cbn6ayp", 36).toByteArray()));
			reader.initVerify(key);
			reader.update(buffer.array());
			byte[] signature = new BigInteger(obj.get("supporters_signature").getAsString(), 36).toByteArray();
			// The shared set changes only on a valid signature; on failure the previous set stays
			// in place.
			if(reader.verify(signature))
			{
				INSTANCE.supporters = LongSets.unmodifiable(newSet);
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * False only while the initial constant is still in place.
	 */
	public static boolean isLoaded()
	{
		return INSTANCE.supporters != LongSets.EMPTY_SET;
	}

	/**
	 * Client-only form: the running client's id string is turned into a UUID by UUIDTypeAdapter
	 * and then checked.
	 */
	@OnlyIn(Dist.CLIENT)
	public static boolean isSupporter()
	{
		return INSTANCE.isSupporter(UUIDTypeAdapter.fromString(Minecraft.m_91087_().m_91094_().m_92545_()));
	}

	public static boolean isSupporter(Player player)
	{
		return INSTANCE.isSupporter(player.m_20148_());
	}

	/**
	 * Example: most-significant bits 0x5 and least-significant bits 0x3 give key 0x6. Different
	 * UUIDs with the same XOR map to the same key.
	 */
	public static boolean isSupporterId(UUID id)
	{
		return INSTANCE.supporters.contains(id.getLeastSignificantBits() ^ id.getMostSignificantBits());
	}

	// Supporters are stored as the XOR of both UUID halves
	private boolean isSupporter(UUID id)
	{
		return supporters.contains(id.getLeastSignificantBits() ^ id.getMostSignificantBits());
	}
}
