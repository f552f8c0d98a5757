package unnamed;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Headers of every app-server request: the device id (a guest account on the server until login)
 * and, once logged in, the user's token.
 */
public class RequestHeaders {

    public static Map<String, String> build() {
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", getDeviceId());
        String token = UserManager.getInstance().getToken();
        if (token != null) {
            headers.put("token", token);
        }
        return headers;
    }

    /**
     * A random id made on first use and kept with the user's data.
     */
    private static synchronized String getDeviceId() {
        SharedPreferences prefs = UserManager.prefs();
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
