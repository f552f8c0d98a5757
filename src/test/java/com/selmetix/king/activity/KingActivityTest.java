/*
 * Drives the main screen under Robolectric: the launcher handing over to KingActivity after its
 * two-second wait with the ad off, the three-tab menu whose selected label follows taps and page
 * changes, and the double back press that exits. Each test builds its own activity. The After hook
 * waits for the app's OkHttp calls still running and idles the main looper, so their answers land
 * in this test rather than the next. The exit test swaps in a SecurityManager for one call and
 * restores the previous one in finally.
 */
package com.selmetix.king.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetix.king.R;
import com.selmetix.king.fragment.TabMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KingActivityTest {

    @org.junit.After
    public void settleTheApp() throws Exception {
        // pending polls the app client's dispatcher for up to 40 × 50 ms, about 2 s, then idles
        // the main looper once.
        com.selmetix.king.Settle.pending();
    }


    /**
     * Each child of the tab menu is a group whose second child, at index 1, is the tab's label;
     * its selected state is the mark the tests check.
     */
    private static TextView label(KingActivity king, int tab) {
        return (TextView) ((ViewGroup) ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(tab)).getChildAt(1);
    }

    @Test
    public void launchWithAdOffOpensTheThreeTabsAfterTwoSecondsAndAsksForPermissions() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // At 1900 ms nothing has started, and 200 ms more, 2100 ms in all, passes the 2 s mark, so
        // the handover is pinned between these two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(KingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        KingActivity king = Robolectric.buildActivity(KingActivity.class, next).setup().get();
        TabMenu menu = king.findViewById(R.id.tm_ac_main);
        assertEquals(3, menu.getChildCount());
        assertEquals("运动", label(king, 0).getText().toString());
        assertEquals("赚钱", label(king, 1).getText().toString());
        assertEquals("我", label(king, 2).getText().toString());
        assertTrue(label(king, 0).isSelected());
        // The permission request made at start must carry request code 11.
        assertEquals(11, shadowOf(king).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tappingATabOrSwipingSwitchesPageAndMark() {
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        ViewPager pager = king.findViewById(R.id.vp_ac_king_main);
        ((ViewGroup) king.findViewById(R.id.tm_ac_main)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(label(king, 2).isSelected());

        // The other direction: a page change made on the pager moves the mark, and the earlier tab
        // loses it.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(label(king, 1).isSelected());
        assertFalse(label(king, 2).isSelected());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        KingActivity king = Robolectric.buildActivity(KingActivity.class).setup().get();
        king.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(king.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The second press is expected to call System.exit(0); this manager turns that into a
        // SecurityException carrying the status so the JVM keeps running, and its empty
        // checkPermission allows everything else, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            king.onBackPressed();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The exception stops onBackPressed at the exit call, so the activity must already be
        // finishing before exit is asked for.
        assertTrue(king.isFinishing());
    }
}
