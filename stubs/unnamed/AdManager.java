package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad service's manager (see AdSdk): it makes the ad loaders, and it preloads
 * (load) and shows (show) the full-screen ad of a kind over the screen last given to
 * getInstance.
 */
public class AdManager {
    private static AdManager instance;

    private final boolean debug;
    private final Set<Integer> loaded = new HashSet<>();
    private WeakReference<Context> screen;

    private AdManager(boolean debug) {
        this.debug = debug;
    }

    static void install(AdConfig config) {
        instance = new AdManager(config.debug);
    }

    static AdManager installed() {
        return instance;
    }

    /** The manager the SDK made at init (made with the default config if init has not run). */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            AdSdk.init(context, new AdConfig.Builder().build());
        }
        instance.screen = new WeakReference<>(context);
        return instance;
    }

    public AdLoader createAdLoader(Context context) {
        return new AdLoader(context, debug);
    }

    /** The placeholder ads read nothing from the device, so there is no permission to ask for. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public void load(int kind) {
        loaded.add(kind);
        if (debug) {
            DebugLog.logMessage("full-screen ad " + kind + " loaded");
        }
    }

    /**
     * Shows the kind's ad over the screen (a kind not preloaded is loaded first: a placeholder is
     * at hand at once). Without a live screen nothing shows and a preloaded ad stays.
     */
    public void show(int kind) {
        Context context = screen == null ? null : screen.get();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loaded.remove(kind);
        FrameLayout view = PlaceholderAd.view(context, PlaceholderAd.FULL_SCREEN_COLOR, "全屏广告 " + kind);
        TextView close = PlaceholderAd.corner(view, "关闭");
        final Dialog dialog = PlaceholderAd.fullScreen(context, view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
