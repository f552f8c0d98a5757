package unnamed;

import android.os.SystemClock;

/**
 * Drops a second tap that comes too soon after the one before.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long sinceLast = now - lastClick;
        if (lastClick != 0 && sinceLast >= 0 && sinceLast < MIN_INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
