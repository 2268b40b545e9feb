// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.DimensionDataStorage: the saved data of one level, each in data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File folder;

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            File file = new File(folder, name + ".dat");
            try {
                // The stored tag is loaded as it is here; the game's class first updates it with
                // the data fixer to the current data version.
                if (file.exists()) data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cache.put(name, data = data == null ? create.get() : data);
        }
        return data;
    }

    public synchronized void save() {
        folder.mkdirs();
        cache.forEach((name, data) -> {
            try {
                if (data.isDirty()) data.save(new File(folder, name + ".dat"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
