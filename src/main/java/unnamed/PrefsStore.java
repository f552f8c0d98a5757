/*
 * Thin wrappers over SharedPreferences. Instances from of wrap a named file obtained through
 * ContextHolder, and each put writes one key with its own editor and apply, which returns before
 * the write reaches disk. The static saveString, saveLong and getLong instead take a Context,
 * always use the "sdk_config" file and write with commit, which blocks until written. Mode 0 is
 * the private mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final SharedPreferences preferences;

    private PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The preferences file of that name, in the application context.
     */
    public static PrefsStore of(String name) {
        return new PrefsStore(ContextHolder.getContext().getSharedPreferences(name, 0));
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void saveString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(name, value);
        editor.commit();
    }

    public static void saveLong(Context context, String name, Long value) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        SharedPreferences.Editor editor = preferences.edit();

        // value is unboxed here, so a null Long throws NullPointerException.
        editor.putLong(name, value);
        editor.commit();
    }

    public static Long getLong(Context context,String name,Long defValue){
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        // defValue is unboxed as well, so it must not be null.
        return preferences.getLong(name,defValue);
    }
}
