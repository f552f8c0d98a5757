package unnamed;

import android.util.Log;

/**
 * The SDKs' one debug logger: messages, errors and exceptions go to logcat under one tag.
 */
public final class DebugLog {

    private static final String TAG = "KingSdk";

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorWithMessage(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void logException(Throwable error) {
        Log.e(TAG, "exception", error);
    }
}
