package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the ad service stand-in (see AdSdk): the app download a download ad offers. Taps on
 * the ad start, pause and resume it; it grows a quarter every half second while the network is
 * up (else it fails, and a tap resumes it); a tap on the finished download installs it. Each
 * state is told to the DownloadListener.
 */
final class AdDownload {
    private static final long TOTAL_BYTES = 4L * 1024 * 1024;
    private static final long TICK_MS = 500;
    private static final int IDLE = 0;
    private static final int ACTIVE = 1;
    private static final int PAUSED = 2;
    private static final int FAILED = 3;
    private static final int FINISHED = 4;
    private static final int INSTALLED = 5;

    private final Context context;
    private final String fileName;
    private final String appName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;
    private int state = IDLE;
    private long currentBytes;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!PlaceholderAd.networkUp(context)) {
                state = FAILED;
            } else {
                currentBytes = Math.min(TOTAL_BYTES, currentBytes + TOTAL_BYTES / 4);
                if (currentBytes == TOTAL_BYTES) {
                    state = FINISHED;
                }
            }
            report();
            if (state == ACTIVE) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    AdDownload(Context context, String codeId) {
        this.context = context;
        this.fileName = codeId + ".apk";
        this.appName = "应用 " + codeId;
    }

    /** The listener hears the current state at once, then every change. */
    void setListener(DownloadListener listener) {
        this.listener = listener;
        report();
    }

    void click() {
        switch (state) {
            case IDLE:
            case PAUSED:
            case FAILED:
                state = ACTIVE;
                report();
                handler.postDelayed(tick, TICK_MS);
                break;
            case ACTIVE:
                handler.removeCallbacks(tick);
                state = PAUSED;
                report();
                break;
            case FINISHED:
                state = INSTALLED;
                report();
                break;
            default:
                break;
        }
    }

    private void report() {
        if (listener == null) {
            return;
        }
        switch (state) {
            case IDLE:
                listener.onIdle();
                break;
            case ACTIVE:
                listener.onDownloadActive(TOTAL_BYTES, currentBytes, fileName, appName);
                break;
            case PAUSED:
                listener.onDownloadPaused(TOTAL_BYTES, currentBytes, fileName, appName);
                break;
            case FAILED:
                listener.onDownloadFailed(TOTAL_BYTES, currentBytes, fileName, appName);
                break;
            case FINISHED:
                listener.onDownloadFinished(TOTAL_BYTES, fileName, appName);
                break;
            default:
                listener.onInstalled(fileName, appName);
                break;
        }
    }
}
