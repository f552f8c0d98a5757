/*
 * Sends JSON POST requests to the app server in two layers. post serialises the body with Gson,
 * adds the given headers and reports the raw text or the HTTP status. call wraps post with the
 * standard request headers and turns the server's envelope into a typed result. One lazily created
 * instance shares a single OkHttpClient and Gson with every caller.
 */
package unnamed;

import com.feng.base.bean.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app server's client: JSON POSTs to UrlConfig's base URL. Callbacks run on OkHttp's threads.
 */
public class NetworkClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static NetworkClient instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final Gson gson = new Gson();

    /**
     * Synchronized so that two threads calling first at the same time cannot create two clients
     * with separate connection pools.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public void post(String path, Map body, Map<String, String> headers, final StringCallback callback) {
        Request.Builder builder = new Request.Builder()
                .url(UrlConfig.getBaseUrl() + path)
                .post(RequestBody.create(JSON, gson.toJson(body)));
        // header() replaces any earlier value of the same name; a null headers map would fail here
        // before anything is sent.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures such as no connection or a timeout use code -1, which no HTTP
                // status takes, so callers can tell them apart from server errors.
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                // The body is read inside try and closed in finally, so the connection is released
                // even when reading throws; the status checked below is still available on the
                // closed response.
                try {
                    text = response.body().string();
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    // A non-2xx answer passes its status and the raw body text, e.g. 500 with the
                    // server's error text.
                    callback.onFailure(response.code(), text);
                }
            }
        });
    }

    /**
     * Posts with the request headers and reads the answer envelope: ret false goes to onFailure
     * with its code and msg; otherwise onSuccess gets "data" parsed as type, or the whole envelope
     * when type is a BaseResponse.
     */
    public <T> void call(String path, Map body, final Type type, final ResponseCallback<T> callback) {
        post(path, body, RequestHeaders.build(), new StringCallback() {
            @Override
            public void onSuccess(String json) {
                T result;
                try {
                    JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
                    BaseResponse envelope = gson.fromJson(answer, BaseResponse.class);
                    if (!envelope.isRet()) {
                        callback.onFailure(envelope.getCode(), envelope.getMsg());
                        return;
                    }
                    // Only a plain Class that is BaseResponse or a subclass gets the whole
                    // envelope; a TypeToken type such as List<WithDrawHistory> is not a Class, so
                    // it is parsed from data.
                    boolean whole = type instanceof Class && BaseResponse.class.isAssignableFrom((Class) type);
                    result = gson.fromJson(whole ? answer : answer.get("data"), type);
                } catch (RuntimeException e) {
                    callback.onFailure(-2, "bad answer: " + e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's own handler is
                // not reported as a bad answer.
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                callback.onFailure(code, errorMsg);
            }
        });
    }
}
