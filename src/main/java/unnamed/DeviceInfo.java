package unnamed;

import android.provider.Settings;

/**
 * The device's id, sent with the news SDK's click events.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        return Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
