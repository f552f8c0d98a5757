/*
 * Singleton front for ConfigModule. Building the instance creates the store and requests config
 * once, and each getter passes its key and default straight to the store.
 */
package unnamed;

public class SettingsManager {

    private ConfigModule store;

    public static SettingsManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static SettingsManager instance = new SettingsManager();
    }

    private SettingsManager() {
        getStore().requestConfig();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return getStore().getBooleanSetting(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return getStore().getIntSetting(key, defaultVal);
    }

    public String getString(String key, String defaultVal) {
        return getStore().getStringSetting(key, defaultVal);
    }

    /**
     * The constructor's call creates the store, so every later call returns that same instance.
     */
    private ConfigModule getStore() {
        if (store == null) {
            store = new ConfigModule();
        }
        return store;
    }

}
