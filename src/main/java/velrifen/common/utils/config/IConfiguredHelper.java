package velrifen.common.utils.config;

/**
 * Callback for each config a FileSystemWatcher registers; DUMMY ignores every call.
 */
public interface IConfiguredHelper {

    IConfiguredHelper DUMMY = (handler, name) -> {};

    void registerConfig(ConfigHandler handler, String name);
}
