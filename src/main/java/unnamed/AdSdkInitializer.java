/*
 * Runs the ad SDK's setup once and hands out its AdManager. getAdManager refuses to work until
 * init has run.
 */
package unnamed;

import android.content.Context;

public class AdSdkInitializer {

    /**
     * Set only after AdSdk.init returns, so an init that throws leaves it false and a later init
     * call tries again.
     */
    private static boolean initialized = false;

    /**
     * Throws instead of returning while init has not run, so init must come before any ad loader
     * singleton is first created.
     */
    public static AdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return AdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }

    /**
     * Later calls do nothing once the flag is set.
     */
    private static void initSdk(Context context) {
        if (!initialized) {
            AdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    private static AdConfig buildConfig(Context context) {
        return new AdConfig.Builder()
                .setAppId("YOUR_APP_ID")
                .setUseTextureView(true)
                .setAppName("King")
                .setTitleBarTheme(1)
                .setAllowShowNotify(true)
                .setAllowShowPageWhenScreenLock(true)
                .setDebug(true)
                .setDirectDownloadNetworkType(4, 3)
                .setSupportMultiProcess(false)
                .build();
    }

}
