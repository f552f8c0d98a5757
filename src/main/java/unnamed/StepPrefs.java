/*
 * Wraps one private SharedPreferences file whose values are all read and written as strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The step settings (planWalk_QTY, the daily target), kept as strings.
 */
public class StepPrefs {

    private final SharedPreferences prefs;

    public StepPrefs(Context context) {
        prefs = context.getSharedPreferences("step_prefs", Context.MODE_PRIVATE);
    }

    /**
     * defaultValue must be a String or null, or the cast throws ClassCastException.
     */
    public Object get(String key, Object defaultValue) {
        return prefs.getString(key, (String) defaultValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
