/*
 * Checks the invite screen's box reward: a tap on the box image brings up the open-box dialog,
 * whose button plays the reward video; the coins are credited on the server only once the video
 * ends at 3 s, and then the coin dialog shows 300 and the server total grows by 300. One AppServer
 * serves the whole class, and coin totals are read from it through the app's own API. The waits
 * mix fake looper time with real sleeps, because answers come on OkHttp threads while UI work runs
 * on Robolectric's paused main looper.
 */
package com.selmetix.king.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.feng.base.bean.MyCoins;
import com.selmetix.king.R;
import com.selmetix.king.server.AppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.CoinAdDialog;
import unnamed.ResponseCallback;
import unnamed.RewardVideoLoader;
import unnamed.OpenBoxDialog;
import unnamed.WithdrawHistoryApi;

/** The invite screen's box video: the reward video plays, then its coins are credited (server) and shown. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    /**
     * Shared by every test in the class; started before the first and stopped after the last.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Asks the server for the coin total and returns it; the answer reaches the callback through
     * the main looper, so the loop idles and sleeps in turns for up to 5 s. If no answer came, the
     * reference is still null and the last line throws NullPointerException.
     */
    private static int totalCoins() throws InterruptedException {
        final AtomicReference<MyCoins> coins = new AtomicReference<>();
        new WithdrawHistoryApi().fetchMyCoins(new ResponseCallback<MyCoins>() {
            @Override
            public void onSuccess(MyCoins data) {
                coins.set(data);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
        for (long end = System.currentTimeMillis() + 5000; coins.get() == null && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(20);
        }
        return coins.get().getCoinsTotal();
    }

    @Test
    public void boxVideoPlaysToItsEndThenItsCoinsAreCreditedAndShown() throws InterruptedException {
        InvateFriendActivity invite = Robolectric.setupActivity(InvateFriendActivity.class);
        RewardVideoLoader.getInstance().loadAd(invite); // as the task tab does at start
        invite.findViewById(R.id.iv_ac_invate_open_box_img).performClick();
        // Waits up to 5 s, in 20 ms real sleeps, for the open-box dialog to become the latest
        // dialog shown.
        for (long end = System.currentTimeMillis() + 5000;
             !(ShadowDialog.getLatestDialog() instanceof OpenBoxDialog) && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(20);
        }
        Dialog box = ShadowDialog.getLatestDialog();
        // Read before the video plays, as the baseline for the 300 credited at its end.
        int before = totalCoins();

        box.findViewById(R.id.tv_dialog_open_box_button).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        // The video dialog is found by the leading text of one of its views, through
        // SplashAdTest's depth-first search.
        assertNotNull(SplashAdTest.withText(video.getWindow().getDecorView(), "激励视频 YOUR_SLOT_ID_2"));
        // At 2900 ms the video has not ended, so the box is still up and the total unchanged; 100
        // ms more reaches 3000 ms, when the box closes.
        idle(2900);
        assertTrue(box.isShowing());
        assertEquals(before, totalCoins());
        idle(100);
        assertFalse(box.isShowing());
        for (long end = System.currentTimeMillis() + 5000;
             !(ShadowDialog.getLatestDialog() instanceof CoinAdDialog) && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(20);
        }
        Dialog coins = ShadowDialog.getLatestDialog();
        assertEquals("300金币", ((TextView) coins.findViewById(R.id.tv_dialog_coin_num)).getText().toString());
        // The credit reached the server: with a baseline of 1000, the total must now be 1300.
        assertEquals(before + 300, totalCoins());

        // The video dialog stays up past its end until its close text is tapped.
        SplashAdTest.withText(video.getWindow().getDecorView(), "关闭").performClick();
        assertFalse(video.isShowing());
    }
}
