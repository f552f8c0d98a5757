package unnamed;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel written into the installed APK as an empty entry META-INF/channel_NAME.
 */
public class ChannelProvider {

    private static final String PREFIX = "META-INF/channel_";

    /**
     * Returns NAME, or null when the APK has no channel entry.
     */
    public static String getChannel(Context context) throws Exception {
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    return name.substring(PREFIX.length());
                }
            }
            return null;
        } finally {
            apk.close();
        }
    }
}
