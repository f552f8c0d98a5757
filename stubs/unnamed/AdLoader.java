package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ad service's loader (see AdSdk): splash, native and reward video loads. Each
 * answers on the main thread with placeholder ads for the request's slot (none for an unfilled
 * slot), or with an error when the request names no slot or the device has no network.
 */
public class AdLoader {
    private final Context context;
    private final boolean debug;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdLoader(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    public interface Callback {
        void onError(int code, String message);

        void onSuccess(List<NativeAd> ads);
    }

    public interface Listener {
        void onError(int code, String message);

        void onVideoCached();

        void onAdLoaded(RewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onAdLoaded(SplashAd ad);
    }

    /** Slots with no ad to fill a request: their native loads succeed with an empty list. */
    public static final Set<String> unfilled = new HashSet<>();

    /** Native ads: the request's count of them, the first a download ad. */
    public void loadAd(final AdRequest request, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = error(request);
                if (error != null) {
                    callback.onError(PlaceholderAd.errorCode(request), error);
                    return;
                }
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, request.adCount) && !unfilled.contains(request.codeId); i++) {
                    ads.add(new NativeAd(context, request, i));
                }
                callback.onSuccess(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdRequest request, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = error(request);
                if (error != null) {
                    listener.onError(PlaceholderAd.errorCode(request), error);
                    return;
                }
                listener.onAdLoaded(new RewardVideoAd(context, request));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoCached();
                    }
                });
            }
        });
    }

    /** The splash ad, or onTimeout if no answer came within timeoutMs. */
    public void load(final AdRequest request, final SplashAdListener listener, int timeoutMs) {
        final boolean[] answered = new boolean[1];
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                answered[0] = true;
                listener.onTimeout();
            }
        };
        handler.postDelayed(timeout, timeoutMs);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                handler.removeCallbacks(timeout);
                String error = error(request);
                if (error != null) {
                    listener.onError(PlaceholderAd.errorCode(request), error);
                } else {
                    listener.onAdLoaded(new SplashAd(context, request.codeId));
                }
            }
        });
    }

    private String error(AdRequest request) {
        String error = PlaceholderAd.loadError(context, request);
        if (debug) {
            DebugLog.logMessage("ad " + request.codeId + (error == null ? " loaded" : " failed: " + error));
        }
        return error;
    }
}
