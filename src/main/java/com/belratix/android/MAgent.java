package com.belratix.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.belratix.android.handle.ConfigHandle;
import com.belratix.android.tools.AndroidUtils;

import java.util.UUID;

import unnamed.BehaviorSender;
import unnamed.ContextHolder;
import unnamed.SendRequest;

/**
 * The analytics agent the news SDK reports to: onEvent queues a behaviour for the one
 * BehaviorSender thread, which formats, stores and uploads it to getRootUrl().
 */
public class MAgent {

    /** Setting of the collector's root URL (see getRootUrl). */
    public static final String ROOT_SETTING = "magent.root";
    private static final String SDK_VERSION = "1.0";

    public static int versionCode;
    private static Context appContext;
    private static String uuid;
    private static BehaviorSender sender;

    /** Starts the sender thread once per process. */
    public static synchronized void init(Context context) {
        if (sender != null) {
            return;
        }
        appContext = context.getApplicationContext();
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sender = new BehaviorSender(appContext, new ConfigHandle(appContext));
        Thread thread = new Thread(sender, "BehaviorSender");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reports an event of the given record type (e.g. "Recomm_cli") with its JSON data. */
    public static void onEvent(Context context, String event, String type, String data) {
        init(context);
        BehaviorSender.enqueue(new SendRequest(context, event, type, data));
    }

    /** This install's id, kept in the agent's preferences. */
    public static synchronized String getUuid() {
        if (uuid == null) {
            Context context = appContext != null ? appContext : ContextHolder.getContext();
            SharedPreferences prefs = context.getSharedPreferences("magent", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /** The user is known by the device. */
    public static String getUidType() {
        return "device";
    }

    public static String getUid() {
        return appContext == null ? "" : AndroidUtils.getDeviceId(appContext);
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    /** The collector's root: the System property magent.root, by default a collector on this machine. */
    public static String getRootUrl(Context context) {
        return System.getProperty(ROOT_SETTING, "http://127.0.0.1:8600");
    }
}
