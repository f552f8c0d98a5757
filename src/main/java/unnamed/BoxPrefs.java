/*
 * Wraps one SharedPreferences file reached through ContextHolder, so ContextHolder must be set
 * before any call. Times are stored as wall-clock milliseconds, with 0 meaning never set. Each
 * daily counter keeps a yyyyMMdd day next to its count and is checked against a cap read from
 * SettingsManager on every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local timers and counters: the hourly award, the invite box and the coin request times, the
 * saved step count, and today's video and wheel counts, capped by the config's maxVideo and
 * maxWhell.
 */
public class BoxPrefs {

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("box_prefs", Context.MODE_PRIVATE);
    }

    public static long getLastAwardTime() {
        // Returns 0 until updateAwardTime first runs, which makes the time elapsed since it very
        // large.
        return prefs().getLong("award_time", 0);
    }

    public static void updateAwardTime() {
        prefs().edit().putLong("award_time", System.currentTimeMillis()).apply();
    }

    public static long getLastOpenBoxTime() {
        return prefs().getLong("open_box_time", 0);
    }

    public static void saveOpenBoxTime() {
        prefs().edit().putLong("open_box_time", System.currentTimeMillis()).apply();
    }

    public static long getLastRequestTime() {
        return prefs().getLong("request_time", 0);
    }

    public static void updateRequestTime() {
        prefs().edit().putLong("request_time", System.currentTimeMillis()).apply();
    }

    public static void saveSteps(int steps) {
        prefs().edit().putInt("steps", steps).apply();
    }

    public static int getSavedSteps() {
        return prefs().getInt("steps", 0);
    }

    public static int getRemainingVideoCount() {
        return remaining("video", "maxVideo");
    }

    public static void consumeVideoCount() {
        consume("video");
    }

    public static int getRemainingWheelCount() {
        return remaining("wheel", "maxWhell");
    }

    public static void consumeWheelCount() {
        consume("wheel");
    }

    private static int remaining(String counter, String capKey) {
        // The cap defaults to 99 when the config lacks the key; for example, cap 5 with 7 already
        // used gives max(0, -2) = 0.
        return Math.max(0, SettingsManager.getInstance().getInt(capKey, 99) - usedToday(counter));
    }

    /**
     * Counts are kept with their day, so each day starts again at 0.
     */
    private static int usedToday(String counter) {
        SharedPreferences prefs = prefs();
        // When the stored day is not today, or none is stored, 0 is counted as used; for example,
        // a count of 3 saved yesterday reads as 0 today.
        return today().equals(prefs.getString(counter + "_day", "")) ? prefs.getInt(counter + "_count", 0) : 0;
    }

    /**
     * Synchronized so that two calls in one process read and raise the count one after the other;
     * the day and the count are written in a single edit.
     */
    private static synchronized void consume(String counter) {
        prefs().edit().putString(counter + "_day", today()).putInt(counter + "_count", usedToday(counter) + 1).apply();
    }

    private static String today() {
        // Locale.US keeps the digits in ASCII; the day follows the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
