/*
 * Reads device facts from Android services and Build, such as network kind, ids, screen, operator,
 * GPS fix and free space. It turns each failure or absence into a fixed fallback ("null", "" or a
 * host path) instead of throwing, except for the SD card and storage reads.
 */
package com.belratix.android.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device facts the analytics records carry.
 */
public class AndroidUtils {

    /**
     * Bytes per megabyte, so 2147483648 usable bytes become 2048.0.
     */
    private static final float MB = 1024f * 1024f;

    /** "WIFI", "2G", "3G", "4G", "CHECKING" while connecting, "null" without a network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the result is the text "null", not a
        // null reference.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "null";
        }
        if (!info.isConnected()) {
            // A network that is still coming up reports "CHECKING"; one that is down or failed
            // reports "null".
            return info.isConnectedOrConnecting() ? "CHECKING" : "null";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only the listed subtypes are named. Every other mobile subtype, UNKNOWN included, falls
        // to "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4G";
            default:
                return "3G";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When no id is stored, "" is returned so callers never get null.
        return id == null ? "" : id;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, taken in the current orientation.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The operator of the serving cell (MCC+MNC), "" when unknown. */
    public static String getStation(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or null operator gives "". An empty operator, which can occur without
        // service, passes through as "".
        return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
    }

    /** "latitude,longitude" of the last GPS fix when location may be read, else "". */
    public static String getGps(Context context) {
        // Throwable is caught so that a missing location service or a security failure also yields
        // "" rather than crashing the caller.
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // This gives "latitude,longitude" in decimal degrees, with no fix giving "".
            return l == null ? "" : l.getLatitude() + "," + l.getLongitude();
        } catch (Throwable e) {
            return "";
        }
    }

    /** Free megabytes on the SD card. */
    public static float getFreeSdCardMemory() {
        // getUsableSpace counts the bytes this app may write, and 0 when the path names no
        // partition.
        return Environment.getExternalStorageDirectory().getUsableSpace() / MB;
    }

    /** Free megabytes in phone storage (on a host JVM without /data: where the process runs). */
    public static float getFreeStorage() {
        File data = Environment.getDataDirectory();
        // Falls back to the working directory when the data directory does not exist.
        return (data.exists() ? data : new File(".")).getUsableSpace() / MB;
    }

    public static boolean isEmpty(String s) {
        // A string of spaces only also counts as empty.
        return s == null || s.trim().length() == 0;
    }
}
