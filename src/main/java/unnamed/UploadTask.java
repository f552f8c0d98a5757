/*
 * Sends one POST whose body is encoded in the given charset and logs the HTTP status. It catches
 * and logs every failure instead of throwing.
 */
package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a block of encoded analytics lines to one collector URL; run on its own thread.
 */
public class UploadTask implements Runnable {

    private final String url;
    private final String body;
    private final String charset;

    public UploadTask(String url, String body, String charset) {
        this.url = url;
        this.body = body;
        this.charset = charset;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + charset);
            OutputStream out = conn.getOutputStream();
            // An unknown charset name throws here, and it is only logged.
            out.write(body.getBytes(charset));
            out.close();
            // getResponseCode waits for the server's reply; the status is only logged, so a failed
            // upload is not retried here.
            DebugLog.logMessage("upload " + url + " -> " + conn.getResponseCode());
        } catch (Throwable e) {
            DebugLog.logErrorWithMessage("upload failed " + url, e);
        } finally {
            // Runs on every path, including errors before the body is written, so the connection
            // is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
