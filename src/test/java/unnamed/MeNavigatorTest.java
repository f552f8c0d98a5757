/*
 * Checks the rows of the Me tab under Robolectric. openMeTab builds KingActivity, clicks the third
 * child of its bottom bar and idles the main looper. Each test then clicks one row by view id and
 * checks the pager page, a logged stat event, the next started activity or a finishing screen. One
 * test builds its own screen and holds server answers until that screen is destroyed.
 */
package unnamed;

import static com.selmetix.king.Settle.holdAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.selmetix.king.R;
import com.selmetix.king.activity.AboutUsActivity;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The rows of 我 as the user reaches them: KingActivity, tab 我, tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MeNavigatorTest {

    @org.junit.After
    public void settleTheApp() throws Exception {
        com.selmetix.king.Settle.pending();
    }

    private KingActivity king;

    @Before
    public void openMeTab() {
        king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(2).performClick();
        // Runs whatever the click queued on the main thread, so the tab is showing before any row
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goEarnSwitchesToTheEarnTabAndReportsTheStat() {
        king.findViewById(R.id.ll_fg_me_tab_to_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) king.findViewById(R.id.vp_ac_king_main)).getCurrentItem());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            // Stat events are logged as "event <id> <label>", so this matches the id task_entry
            // with a label starting 10.
            reported |= item.msg.startsWith("event task_entry 10");
        }
        assertTrue(reported);
    }

    @Test
    public void coinFiguresAnsweredAfterTheScreenClosedDoNotCrashIt() throws Exception {
        // release.call() is expected to give null, meaning no Throwable, once the held answers
        // come in after the screen is gone.
        Callable<Throwable> release = holdAnswers();
        ActivityController<KingActivity> screen = Robolectric.buildActivity(KingActivity.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.vp_ac_king_main);
        pager.setCurrentItem(2); // refused: no server
        AppServer server = AppServer.start();
        try {
            // Leaving page 2 and coming back makes it ask again, this time with the server up.
            pager.setCurrentItem(1);
            pager.setCurrentItem(2); // answered
            screen.pause().stop().destroy();
            assertNull(release.call());
        } finally {
            server.stop();
        }
    }

    @Test
    public void helpRowOpensTheFeedbackScreen() {
        king.findViewById(R.id.rl_fg_me_help).performClick();
        // FeedbackAPI starts its screen from the application context, so the intent is read from
        // the Application's shadow, not the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutRowShowsTheVersionAndBackCloses() {
        king.findViewById(R.id.rl_fg_me_about_us).performClick();
        // This row starts from the activity itself, and the captured intent then builds
        // AboutUsActivity.
        Intent next = shadowOf(king).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.tv_ac_about_version_name)).getText().toString());
        about.findViewById(R.id.iv_ac_about_back).performClick();
        assertTrue(about.isFinishing());
    }
}
