/*
 * Checks that the earn tab's two web rows open KingWebViewActivity on the URLs stored in
 * SP_CONFIG, and that the page's back button finishes it.
 */
package com.selmetix.king.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selmetix.king.R;
import com.selmetix.king.activity.KingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class KingWebViewActivityTest {

    /**
     * Calls Settle.pending after each test.
     */
    @org.junit.After
    public void settleTheApp() throws Exception {
        com.selmetix.king.Settle.pending();
    }


    /**
     * Clicks a row on the main screen, takes the intent Robolectric recorded instead of launching
     * it, and builds the web screen from that intent.
     */
    private static KingWebViewActivity open(KingActivity king, int row) {
        king.findViewById(row).performClick();
        Intent next = shadowOf(king).getNextStartedActivity();
        return Robolectric.buildActivity(KingWebViewActivity.class, next).setup().get();
    }

    @Test
    public void webRowsOfTheEarnTabOpenTheirConfiguredPages() {
        // Both URLs are stored before the main screen is built.
        PrefsStore.of("SP_CONFIG").put("taowawaUrl", "http://127.0.0.1/top.html");
        PrefsStore.of("SP_CONFIG").put("shangshangqianUrl", "http://127.0.0.1/bottom.html");
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(1).performClick();
        // Runs the work queued by the tab click, so the earn tab's rows exist before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        KingWebViewActivity top = open(king, R.id.rl_fg_task_taowawa);
        assertEquals("http://127.0.0.1/top.html", shadowOf((WebView) top.findViewById(R.id.wv_ac_web)).getLastLoadedUrl());
        top.findViewById(R.id.iv_ac_web_back).performClick();
        // The back button finishes the web screen.
        assertTrue(top.isFinishing());

        KingWebViewActivity bottom = open(king, R.id.rl_fg_task_shangshangqian);
        assertEquals("http://127.0.0.1/bottom.html", shadowOf((WebView) bottom.findViewById(R.id.wv_ac_web)).getLastLoadedUrl());
    }
}
