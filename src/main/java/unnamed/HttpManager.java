package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The news SDK's one HTTP client. When the System property "newssdk.server" is set (for example
 * http://127.0.0.1:8080) the SDK's hosts are reached there instead; the URLs in the code keep
 * their own hosts.
 */
public class HttpManager {

    private static final HttpManager instance = new HttpManager();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpManager getInstance() {
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Replaces scheme and host of url with the "newssdk.server" setting, keeping path and query.
     */
    public static String resolve(String url) {
        String server = System.getProperty("newssdk.server");
        if (server == null || server.isEmpty() || url == null || !url.startsWith("http")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    public void enqueueGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(resolve(url)).build()).enqueue(callback);
    }
}
