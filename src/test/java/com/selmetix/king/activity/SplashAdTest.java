/*
 * Runs the launcher screen with the config key "ad" on: the splash ad fills the splash container,
 * its countdown holds the main screen back past the 2 s the ad-off path waits, and its end, a tap
 * on skip or a failed load each open KingActivity and finish the launcher. One AppServer with "ad"
 * set serves the class; before each test the app's config request is sent and the test waits until
 * SettingsManager holds the saved flag, so LaunchActivity finds it on create. withText, a
 * depth-first search for a TextView by text prefix, is also used by RewardVideoTest.
 */
package com.selmetix.king.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetix.king.R;
import com.selmetix.king.server.AppServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import unnamed.ConfigModule;
import unnamed.SettingsManager;

/** With the config's "ad" on: the splash ad shows, and its end or skip opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @org.junit.After
    public void settleTheApp() throws Exception {
        // Waits out calls still running on the app's client and idles the looper, so late answers
        // don't reach the next test.
        com.selmetix.king.Settle.pending();
    }
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
        // Set before any test runs, so each config answer in this class carries "ad" as true.
        server.config.addProperty("ad", true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app's config request, answered by the server with "ad" on, is saved. */
    @Before
    public void fetchConfig() throws InterruptedException {
        new ConfigModule().requestConfig();
        // The config answer comes back on another thread and lands through the main looper; the
        // loop waits up to 5 s, and the assert fails the test if the flag never arrived.
        long end = System.currentTimeMillis() + 5000;
        while (!SettingsManager.getInstance().getBoolean("ad", false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(SettingsManager.getInstance().getBoolean("ad", false));
    }

    /**
     * Returns the first TextView whose text starts with prefix, in depth-first child order with
     * each group checked before its children, or null when none matches.
     */
    static View withText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads and removes the next started intent, so a second call in the same test would see a
     * later one.
     */
    private static void assertOpensMain(LaunchActivity launch) {
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(KingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void splashShowsPastTheFallbackAndItsEndOpensMain() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // idle(0) runs the tasks already posted without moving the clock, which is enough for the
        // ad's views to be in the container.
        idle(0);
        ViewGroup container = launch.findViewById(R.id.splash_container);
        assertTrue(withText(container, "开屏广告 815386436") != null);
        // At 2500 ms nothing has started and the skip label reads 1; 600 ms more, 3100 ms in all,
        // ends the ad and opens the main screen.
        idle(2500);
        assertNull(shadowOf(launch).peekNextStartedActivity());
        assertEquals("跳过 1", ((TextView) withText(container, "跳过")).getText().toString());
        idle(600);
        assertOpensMain(launch);
    }

    @Test
    public void skipOpensMainAtOnce() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(0);
        // No looper time passes after the click, so skip must start the main screen synchronously.
        withText(launch.findViewById(R.id.splash_container), "跳过").performClick();
        assertOpensMain(launch);
    }

    @Test
    public void failedLoadToastsAndOpensMainWithoutWaiting() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the ad load fails; the launcher must show the network toast and
        // open the main screen with only idle(0) elapsed.
        shadowOf(manager).setActiveNetworkInfo(null);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(0);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertOpensMain(launch);
    }
}
