package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK entry point (an ad network SDK that can't be had here).
 * init keeps the app's config and makes the one AdManager; every ad it serves is a plain
 * placeholder built on this device.
 */
public class AdSdk {

    public static void init(Context context, AdConfig config) {
        AdManager.install(config);
    }

    /** Null until init ran. */
    public static AdManager getAdManager() {
        return AdManager.installed();
    }
}
