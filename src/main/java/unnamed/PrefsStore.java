package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static void saveString(Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(name, value);
        editor.commit();
    }

    public static void saveLong(Context context, String name, Long value) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(name, value);
        editor.commit();
    }

    public static Long getLong2(Context context,String name,Long defValue){
        SharedPreferences preferences = context.getSharedPreferences("sdk_config", 0);
        return preferences.getLong(name,0L);
    }
}
