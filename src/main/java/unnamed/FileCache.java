package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The news SDK's small key-value files (menu, spots, favourites): one properties file per name in
 * the app's files folder. The favourites are the item ids under itemIdListStr in
 * collect.properties, joined by commas, newest first.
 */
public class FileCache {

    private static final String COLLECT_FILE = "collect.properties";
    private static final String COLLECT_KEY = "itemIdListStr";

    /**
     * "set" stores value under key in fileName and returns it; "get" returns what is stored,
     * or "" when nothing is.
     */
    public static synchronized String access(Context context, String value, String type, String key, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        Properties properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                DebugLog.logException(e);
            }
        }
        if ("set".equals(type)) {
            properties.setProperty(key, value == null ? "" : value);
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
            } catch (IOException e) {
                DebugLog.logException(e);
            }
            return value;
        }
        return properties.getProperty(key, "");
    }

    private static List<String> collections(Context context) {
        List<String> ids = new ArrayList<>();
        for (String id : access(context, "", "get", COLLECT_KEY, COLLECT_FILE).split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    public static boolean isCollected(Context context, String itemId) {
        return itemId != null && collections(context).contains(itemId);
    }

    /**
     * type "add" puts itemId first in the favourites (once), "delete" takes it out.
     */
    public static synchronized void updateCollect(Context context, String itemId, String type) {
        if (itemId == null) return;
        List<String> ids = collections(context);
        ids.remove(itemId);
        if ("add".equals(type)) ids.add(0, itemId);
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) joined.append(',');
            joined.append(id);
        }
        access(context, joined.toString(), "set", COLLECT_KEY, COLLECT_FILE);
    }
}
