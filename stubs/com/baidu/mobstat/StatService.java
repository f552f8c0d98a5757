package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu mobile stats service (StatService), which can't be had here: it keeps the
 * settings the app gives it and writes each session start and event to the log under the tag
 * "StatService" instead of uploading them.
 */
public class StatService {

    private static final String TAG = "StatService";

    private static boolean debugOn;
    private static String appKey;
    private static boolean startType;
    private static String channel;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setStartType(boolean countStart) {
        startType = countStart;
    }

    public static void autoTrace(Context context) {
        Log.i(TAG, "autoTrace " + context.getPackageName() + " appKey=" + appKey);
    }

    public static void start(Context context) {
        if (startType) {
            Log.i(TAG, "start " + context.getClass().getSimpleName() + " channel=" + channel);
        }
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannel) {
        channel = appChannel;
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label + (debugOn ? " appKey=" + appKey : ""));
    }
}
