/*
 * Tests the coin dialog and the interstitial card, whose ads come from AdLoader, under
 * Robolectric. Time is stepped with idleFor on the paused main looper, so the 3-second countdowns
 * and the download progress are checked at exact virtual times. The static AdLoader.unfilled set
 * marks slot ids that get no ad, and the one test that uses it clears the set in finally.
 */
package com.selmetix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetix.king.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AdLoader;
import unnamed.CoinAdDialog;

/** The coin dialog's ad and 3-second close, its download texts, and the interstitial card. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    /**
     * Advances the main looper's virtual clock by ms; with 0 it runs only the tasks that are
     * already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The dialog needs a host activity to show in; the ad title and description include the ad id
     * set here.
     */
    private static CoinAdDialog showCoinDialog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CoinAdDialog dialog = new CoinAdDialog(host);
        dialog.setCoinNum(38);
        dialog.setAdId("coin_slot");
        dialog.show();
        idle(0);
        return dialog;
    }

    @Test
    public void coinDialogShowsCoinsAndAdAndClosesOnlyAfterCounting321() {
        CoinAdDialog dialog = showCoinDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("38金币", text(root, R.id.tv_dialog_coin_num));
        // The dialog's width must equal 300 dp converted to pixels by the screen density, within
        // half a pixel.
        assertEquals(300 * root.getResources().getDisplayMetrics().density, root.getWidth(), 0.5f); // the layout's width
        assertEquals("信息流广告 coin_slot", text(root, R.id.tv_native_ad_title));
        assertTrue(text(root, R.id.tv_native_ad_desc).contains("coin_slot"));
        assertEquals("开始下载", text(root, R.id.tv_native_creative));
        TextView close = root.findViewById(R.id.tv_dialog_coin_close);
        // The close label counts 3, 2, 1 at one-second steps and stays unclickable until the third
        // second has passed.
        assertEquals("3", close.getText().toString());
        assertFalse(close.isClickable());
        idle(1000);
        assertEquals("2", close.getText().toString());
        idle(1000);
        assertEquals("1", close.getText().toString());
        assertFalse(close.isClickable());
        idle(1000);
        assertTrue(close.isClickable());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSlotWithNoAdToFillLeavesTheBannerEmpty() {
        AdLoader.unfilled.add("coin_slot");
        // "YOUR_AD_UNIT_ID" is the slot the insert card requests, as its ad title in the last test
        // shows, so both views go without an ad here.
        AdLoader.unfilled.add("YOUR_AD_UNIT_ID");
        try {
            View root = showCoinDialog().getWindow().getDecorView();
            assertEquals("38金币", text(root, R.id.tv_dialog_coin_num));
            assertEquals(0, ((ViewGroup) root.findViewById(R.id.banner_container)).getChildCount());
            InsertCardActivity card = Robolectric.buildActivity(InsertCardActivity.class).setup().get();
            idle(0);
            assertEquals(0, ((ViewGroup) card.findViewById(R.id.banner_container)).getChildCount());
        } finally {
            AdLoader.unfilled.clear();
        }
    }

    @Test
    public void downloadStatesRelabelTheCreativeButton() {
        TextView creative = showCoinDialog().getWindow().getDecorView().findViewById(R.id.tv_native_creative);
        creative.performClick();
        // A click starts the download at 0 %, which reaches 25 % after 500 ms. The next click
        // pauses, and another click resumes it; 2000 ms after resuming it is ready to install, and
        // a click on install shows the open label.
        assertEquals("下载 0 %", creative.getText().toString());
        idle(500);
        assertEquals("下载 25 %", creative.getText().toString());
        creative.performClick();
        assertEquals("暂停: 25%", creative.getText().toString());
        creative.performClick();
        idle(2000);
        assertEquals("点击安装", creative.getText().toString());
        creative.performClick();
        assertEquals("点击打开", creative.getText().toString());
    }

    @Test
    public void insertCardIgnoresBackShowsCloseAfter3sAndDislikeRemovesTheAd() {
        InsertCardActivity card = Robolectric.buildActivity(InsertCardActivity.class).setup().get();
        idle(0);
        ViewGroup banner = card.findViewById(R.id.banner_container);
        assertEquals("信息流广告 YOUR_AD_UNIT_ID", text(banner, R.id.tv_native_ad_title));
        View close = card.findViewById(R.id.iv_ac_insert_close);
        // Back is ignored, so the card only closes through its close button.
        card.onBackPressed();
        assertFalse(card.isFinishing());
        // The close button becomes visible 3000 ms after showing: it is still invisible at 2900 ms
        // and visible 100 ms later.
        idle(2900);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, close.getVisibility());

        banner.findViewById(R.id.img_native_dislike).performClick();
        idle(0);
        // The dislike button opens an AlertDialog list, and choosing its first item removes the ad
        // view from the banner container.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0, banner.getChildCount());
        close.performClick();
        assertTrue(card.isFinishing());
    }
}
