package com.belratix.android.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the analytics agent. A key is looked up in the agent's preferences ("magent_config":
 * sendPolicy BATCH|INTERVAL, sendNet WIFI|ALL, sendInterval in seconds), then in the manifest's
 * meta-data (MANA_APPKEY, MANA_CHANNEL, MANA_APPV); null when neither has it.
 */
public class ConfigHandle {

    private final SharedPreferences prefs;
    private final Bundle metaData;

    public ConfigHandle(Context context) {
        prefs = context.getSharedPreferences("magent_config", Context.MODE_PRIVATE);
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        metaData = meta != null ? meta : new Bundle();
    }

    public String getConfig(String key) {
        String value = prefs.getString(key, null);
        if (value == null && metaData.get(key) != null) {
            value = String.valueOf(metaData.get(key));
        }
        return value;
    }
}
