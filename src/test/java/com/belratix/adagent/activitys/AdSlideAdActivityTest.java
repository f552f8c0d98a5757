/*
 * Checks under Robolectric that the slide ad page closes on a mostly horizontal swipe to the right
 * and ignores a vertical drag. The vertical drag runs first because once a page is finishing it
 * cannot show whether a later gesture would close it.
 */
package com.belratix.adagent.activitys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlideAdActivityTest {

    /**
     * Sends a down at (100, 500), then a move and an up at (100 + dx, 500 + dy) 500 ms later, all
     * with one down time so they form one gesture; for example, dx 200 and dy 20 end at (300,
     * 520).
     */
    private static void swipe(AdSlideAdActivity activity, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100 + dx, 500 + dy, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100 + dx, 500 + dy, 0));
    }

    @Test
    public void swipeRightClosesThePageButAVerticalDragDoesNot() {
        AdSlideAdActivity page = Robolectric.buildActivity(AdSlideAdActivity.class).setup().get();
        swipe(page, 0, 300);
        assertFalse(page.isFinishing());
        swipe(page, 200, 20);
        assertTrue(page.isFinishing());
    }
}
