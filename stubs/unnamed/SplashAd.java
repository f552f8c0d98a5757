/*
 * Builds the placeholder view when constructed. After the view is attached to a window, a posted
 * runnable reports the show once and then ticks every second, timed from the show. Each tick
 * updates the "跳过 n" text, and the last one reports that the time is over. The skip control and
 * detaching from the window both cancel the pending tick, and clicks report type 2.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's splash ad (see AdSdk): a solid view naming the slot with a
 * "跳过 n" control. Once on screen it reports its show, counts SHOW_SECONDS down and reports the
 * time over; the skip control ends it early.
 */
public class SplashAd {
    private static final int SHOW_SECONDS = 3;
    private static final int TYPE_DETAILS = 2;

    private final FrameLayout view;
    private final TextView skip;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdInteractionListener listener;
    private int secondsLeft = SHOW_SECONDS;
    private boolean started;
    private long shownAt;

    public interface SplashAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                skip.setText("跳过 " + secondsLeft);
                handler.postAtTime(this, shownAt + (SHOW_SECONDS - secondsLeft + 1) * 1000L);
            } else if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    SplashAd(Context context, String codeId) {
        view = PlaceholderAd.view(context, PlaceholderAd.SPLASH_COLOR, "开屏广告 " + codeId);
        skip = PlaceholderAd.corner(view, "跳过 " + SHOW_SECONDS);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, TYPE_DETAILS);
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted, so a listener set right after the view was added hears the show.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started || !view.isAttachedToWindow()) {
                            return;
                        }
                        started = true;
                        if (listener != null) {
                            listener.onAdShow(view, TYPE_DETAILS);
                        }
                        shownAt = SystemClock.uptimeMillis();
                        handler.postAtTime(tick, shownAt + 1000);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(tick);
            }
        });
    }

    public View getAdView() {
        return view;
    }

    public void setInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }
}
