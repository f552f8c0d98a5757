package unnamed;

import android.content.Context;

/**
 * The application context, set once at start (AppConfig.init) for code that has no context of its
 * own.
 */
public class ContextHolder {

    private static Context context;

    public static void set(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
