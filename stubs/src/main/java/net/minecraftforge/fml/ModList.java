// Stand-in for FML's net.minecraftforge.fml.ModList: the loaded mods and scan data; load() scans a class folder and builds its @Mod classes.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.ModFileScanData;
import org.objectweb.asm.Type;

/**
 * Unlike FML's ModList, which the loader fills from mod files, load() and addLoaded() fill this
 * one, so a mod marked by addLoaded() counts as loaded yet has no container.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();
    private final List<ModFileScanData> scanData = new CopyOnWriteArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<ModFileScanData> getAllScanData() {
        return scanData;
    }

    // Marks a mod as present without code of its own here, such as an optional companion mod.
    public void addLoaded(String modId) {
        loaded.add(modId);
    }

    public void load(Path classes) throws Exception {
        ModFileScanData data = ModFileScanData.scan(classes);
        scanData.add(data);
        for (ModFileScanData.AnnotationData annotation : data.getAnnotations()) {
            if (annotation.annotationType().equals(Type.getType(Mod.class))) {
                Class<?> mod = Class.forName(annotation.memberName());
                String id = mod.getAnnotation(Mod.class).value();
                loaded.add(id);
                containers.put(id, new ModContainer(id));
                ModLoadingContext.get().activeNamespace = id;
                mod.getConstructor().newInstance();
            }
        }
    }
}
