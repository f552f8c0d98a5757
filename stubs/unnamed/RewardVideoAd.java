/*
 * Shows a full-screen placeholder and counts PLAY_SECONDS down on the main-thread handler, with
 * each tick timed from the show start. At zero it reports completion and a verified reward with
 * the requested amount and name. The corner control cancels the countdown, reports a skip if
 * tapped while the video is still playing, and then reports the close. A tap on the view reports a
 * click and starts the download. A null or finishing activity only reports a video error.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's reward video (see AdSdk). show() opens a full-screen solid view
 * naming the slot that "plays" for PLAY_SECONDS: it reports the show, then the completion and
 * the reward verification, after which its control closes it (close reported). Skipping while
 * it plays reports the skip and the close, with no reward. A tap on the video reports a click
 * and drives the download the ad offers.
 */
public class RewardVideoAd {
    private static final int PLAY_SECONDS = 3;

    private final String codeId;
    private final String rewardName;
    private final int rewardAmount;
    private final AdDownload download;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionListener listener;

    public interface InteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onVideoComplete();

        void onSkippedVideo();

        void onRewardVerify(boolean verified, int amount, String name);

        void onVideoError();
    }

    RewardVideoAd(Context context, AdRequest request) {
        codeId = request.codeId;
        rewardName = request.rewardName;
        rewardAmount = request.rewardAmount;
        download = new AdDownload(context, request.codeId);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        download.setListener(listener);
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onVideoError();
            }
            return;
        }
        FrameLayout view = PlaceholderAd.view(activity, PlaceholderAd.VIDEO_COLOR, "激励视频 " + codeId);
        final TextView control = PlaceholderAd.corner(view, PLAY_SECONDS + " 秒 跳过");
        final Dialog dialog = PlaceholderAd.fullScreen(activity, view);
        final boolean[] playing = {true};
        final long start = SystemClock.uptimeMillis();
        final Runnable tick = new Runnable() {
            private int secondsLeft = PLAY_SECONDS;

            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft > 0) {
                    control.setText(secondsLeft + " 秒 跳过");
                    handler.postAtTime(this, start + (PLAY_SECONDS - secondsLeft + 1) * 1000L);
                    return;
                }
                playing[0] = false;
                control.setText("关闭");
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, rewardAmount, rewardName);
                }
            }
        };
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                if (playing[0] && listener != null) {
                    listener.onSkippedVideo();
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
                download.click();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
        handler.postAtTime(tick, start + 1000);
    }
}
