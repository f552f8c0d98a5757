/*
 * Runs one HTTP request on its own background looper thread and retries it after failures, passing
 * a good reply to the subclass through onResponse. start stores the method code, content-type code
 * and body, then posts a message whose handler calls doRequest; after a failure it posts again
 * five seconds later until maxRetries attempts have failed. doRequest opens a connection to url,
 * applies the method and headers, writes any body and reads the reply into responseCode and
 * responseBody. Subclasses build url in their constructors from buildQuery, which reads context,
 * so the base constructor must have run first.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ss.sys.ces.SdkCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

abstract public class BaseHttpRequest {

    /**
     * Opened fresh by each doRequest attempt and reset to null after disconnect; setHttpMethod and
     * applyHeaders expect it to be open.
     */
    private HttpURLConnection connection = null;

    public String url = "";
    public int responseCode = -1;
    public byte[] responseBody = null;
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    public int timeout = 5000;
    /**
     * Number of failed attempts allowed: with 3, failures at counts 0, 1 and 2 raise the count to
     * 3, and the next message ends the loop.
     */
    public int maxRetries = 3;
    public Context context;
    private String key;
    private int requestType;
    private int contentType;
    private byte[] requestBody;
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * start resets this to 0 before the first attempt, so the loop never reads the initial value.
     */
    private int retryCount = 3;
    /**
     * Set by start and cleared on the handler thread when the loop ends; while true, further start
     * calls are ignored.
     */
    public boolean running = false;

    public BaseHttpRequest(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Codes map as 1 POST, 3 PUT, 4 DELETE, 5 HEAD, 6 TRACE; any other value, including 0 and 2,
     * falls back to GET.
     */
    private String setHttpMethod(int type) throws ProtocolException {
        String method = "GET";
        switch (type) {
            case 1:
                method = "POST";
                break;
            case 3:
                method = "PUT";
                break;
            case 4:
                method = "DELETE";
                break;
            case 5:
                method = "HEAD";
                break;
            case 6:
                method = "TRACE";
        }
        connection.setRequestMethod(method);
        return method;
    }

    /**
     * Code 1 sends a JSON content type, 2 sends octet-stream, and any other code sends none. A
     * zh_CN locale yields "zh_CN,zh;q=0.9", while en_GB yields
     * "en_GB,en;q=0.9,en-US;q=0.6,en;q=0.4".
     */
    private void applyHeaders(int type) {
        String headerContentType = "";
        switch (type) {
            case 1:
                headerContentType = "application/json; charset=utf-8";
                break;
            case 2:
                headerContentType = "application/octet-stream";
        }
        if (headerContentType.length() > 0)
            connection.addRequestProperty("Content-Type", headerContentType);
        connection.addRequestProperty("Connection", "Keep-Alive");

        // A failure while building the language header is swallowed, so it cannot abort the
        // request.
        try {
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("zh")) {
                connection.addRequestProperty("Accept-Language", Locale.getDefault().toString() + "," + language + ";q=0.9");
            } else {
                connection.addRequestProperty("Accept-Language", Locale.getDefault().toString() + "," + language + ";q=0.9,en-US;q=0.6,en;q=0.4");
            }
        } catch (Throwable th) {

        }

    }


    private void setRequest(int requestType, int contentType, byte[] body) {
        this.requestType = requestType;
        this.contentType = contentType;
        this.requestBody = body;
    }

    /**
     * Succeeds only if opening, writing and reading all finish without throwing; getInputStream
     * throws for HTTP error statuses, so such replies count as failures and are retried. The
     * return value of onResponse does not change the result.
     */
    private boolean doRequest() {
        InputStream inputStream = null;
        boolean success = true;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            setHttpMethod(requestType);
            applyHeaders(contentType);

            // The body is written before connect; opening the output stream already connects, so
            // the later connect call then does nothing more.
            if (requestBody != null && requestBody.length > 0) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBody);
                outputStream.flush();
                outputStream.close();
            }

            connection.connect();

            // A failure reading the status or body marks the attempt failed but still closes the
            // stream; responseCode may already hold the new status then.
            try {
                responseCode = connection.getResponseCode();
                inputStream = connection.getInputStream();
                responseBody = readStream(inputStream);
            } catch (Throwable th) {
                success = false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            success = false;
        } finally {
            // Done in finally so every attempt, failed or not, releases its connection and the
            // next one starts clean.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        if (success) {
            onResponse(responseCode, responseBody);
        }
        return success;
    }

    public String buildQuery() {
        String query = "";
        int os = 0;
        query += "?os=" + os;

        String sdkver = "0.5.01.17";
        query += "&ver=" + sdkver;

        int m = 0;

        query += "&m=" + m;

        String app_ver = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_ver = packageInfo.versionName;
            query += "&app_ver=" + app_ver;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String region = context.getResources().getConfiguration().locale.getCountry();
        query += "&region=" + region;

        String appkey = SdkCore.appKey;
        query += "&appkey=" + appkey;

        if (SdkCore.deviceId.length() > 0) {
            query += "&did=" + SdkCore.deviceId;
        }

        return query;
    }

    /**
     * Being synchronized and checking running means a call made during an active run is dropped,
     * arguments included. Each run gets a new HandlerThread, which quits when the loop ends.
     */
    public synchronized void start(int requestType, int contentType, byte[] body) {
        if (this.running) {
            return;
        }
        setRequest(requestType, contentType, body);
        this.running = true;
        this.retryCount = 0;
        this.handlerThread = new HandlerThread("request");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Checked before each attempt, so the message after the last allowed failure stops
                // the thread without trying again.
                if (retryCount >= maxRetries) {
                    running = false;
                    retryCount = 0;
                    handlerThread.quit();
                    return false;
                }

                if (doRequest()) {
                    running = false;
                    retryCount = 0;
                    handlerThread.quit();
                    return true;
                }
                // The retry is posted before the count rises; this is fine because the delayed
                // message runs later on this same thread.
                handler.sendEmptyMessageDelayed(1, 5000);
                retryCount++;
                return false;
            }
        });

        // Triggers the first attempt without delay.
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Called on the handler thread, only after a request that did not fail in transport.
     */
    abstract public boolean onResponse(int responseCode, byte[] responseBody);

    /**
     * Reads 256 bytes at a time until read returns 0 or -1; the caller closes the stream.
     */
    public byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int numRead;
        while ((numRead = stream.read(buf, 0, buf.length)) > 0) {
            bytestream.write(buf, 0, numRead);
        }

        return bytestream.toByteArray();
    }

}
