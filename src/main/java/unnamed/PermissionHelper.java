package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Checks the app's runtime permissions. Without an Activity no dialog can be shown, so the
 * callbacks only report the state; KingActivity asks the user (request code 11).
 */
public class PermissionHelper {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface Callback {
        void onGranted();

        void onResult(boolean granted);
    }

    public interface CheckListener {
        void onRequest();

        void onResult(boolean isOpened);
    }

    /**
     * onGranted when the phone-state and storage permissions are both held, then onResult.
     */
    public static void request(Context context, Callback callback) {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            granted &= isGranted(context, permission);
        }
        if (granted) {
            callback.onGranted();
        }
        callback.onResult(granted);
    }

    /**
     * Step counting needs activity recognition from Android 10 on: onRequest when it still has to
     * be asked for, then onResult.
     */
    public static void checkPermission(Context context, CheckListener listener) {
        boolean opened = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION);
        if (!opened) {
            listener.onRequest();
        }
        listener.onResult(opened);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
