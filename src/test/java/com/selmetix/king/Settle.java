package com.selmetix.king;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import unnamed.NetworkClient;

/**
 * After a test that started the app: lets the app server's answers still on their way arrive and
 * run on this test's main looper, so none of them lands in the next test's start. waitFor lets
 * them arrive within a test.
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

    public static void pending() throws Exception {
        Field field = NetworkClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(NetworkClient.getInstance());
        for (int i = 0; i < 40 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
