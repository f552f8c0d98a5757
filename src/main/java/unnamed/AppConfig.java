package unnamed;

import android.content.Context;

/**
 * App-wide start values: the application context (kept in ContextHolder) and the channel.
 */
public class AppConfig {

    private static String channel;

    public static void init(Context context) {
        ContextHolder.set(context.getApplicationContext());
    }

    public static void setChannel(String appChannel) {
        channel = appChannel;
    }

    public static String getChannel() {
        return channel;
    }
}
