/*
 * Reads the channel from ChannelProvider and logs it, falling back to the fixed default when the
 * provider returns null or throws.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            String channel = ChannelProvider.getChannel(context);
            Log.i("ChannelUtils", channel);
            return channel == null ? "1000001" : channel;
        } catch (Exception e) {
            return "1000001";
        }
    }


}
