package com.selmetix.king;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.NetworkClient;

/**
 * After a test that started the app: lets the app server's answers still on their way arrive and
 * run on this test's main looper, so none of them lands in the next test's start. waitFor lets
 * them arrive within a test; holdAnswers keeps them on their way.
 */
public final class Settle {

    /** Runs the main looper until done holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's own OkHttp client, the one NetworkClient sends the app server's requests on. */
    private static OkHttpClient client() throws Exception {
        Field field = NetworkClient.class.getDeclaredField("client");
        field.setAccessible(true);
        return (OkHttpClient) field.get(NetworkClient.getInstance());
    }

    public static void pending() throws Exception {
        OkHttpClient client = client();
        for (int i = 0; i < 40 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds back the app server's requests made from now on (answers still on their way); the
     * returned release lets them through, waits for them and answers what the app threw on their
     * threads (a crash on a device), or null.
     */
    public static Callable<Throwable> holdAnswers() throws Exception {
        OkHttpClient client = client();
        ServerSocket silent = new ServerSocket(0);
        Call blocker = client.newCall(new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort()).build());
        client.dispatcher().setMaxRequests(1);
        blocker.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.compareAndSet(null, e));
        return () -> {
            blocker.cancel();
            silent.close();
            client.dispatcher().setMaxRequests(64);
            pending();
            Thread.sleep(200);
            Thread.setDefaultUncaughtExceptionHandler(previous);
            return thrown.get();
        };
    }
}
