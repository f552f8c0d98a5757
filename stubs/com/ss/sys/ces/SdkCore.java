package com.ss.sys.ces;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import unnamed.SdkService;

/**
 * Stand-in for another maker's device-security SDK, which can't be had here: it keeps the app
 * key, this device's id and whether the device is registered, and the parameters it is given.
 */
public class SdkCore implements SdkService {

    public static String appKey = "";
    public static String deviceId = "";
    public static boolean registered;

    private final Map<String, Object> params = new HashMap<>();
    private int region;

    public static SdkService create(Context context, String key) {
        appKey = key == null ? "" : key;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without a system id (as under Robolectric) the SDK makes one for this install.
        deviceId = id == null || id.isEmpty() ? java.util.UUID.randomUUID().toString() : id;
        return new SdkCore();
    }

    @Override
    public String pullSg() {
        return ResponseStore.get();
    }

    @Override
    public String pullVer(String path) {
        return path + "?did=" + deviceId + "&region=" + region;
    }

    @Override
    public void SetRegionType(int region) {
        this.region = region;
    }

    @Override
    public void reportNow(String action) {
        params.put("action", action);
    }

    @Override
    public String getDeviceID() {
        return deviceId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public void setParams(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void setCustomInfo(HashMap<String, Object> map) {
        params.putAll(map);
    }
}
