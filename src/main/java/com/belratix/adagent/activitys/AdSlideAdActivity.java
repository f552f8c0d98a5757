/*
 * Closes the screen on a rightward swipe. Every touch event sent to the activity goes into a
 * VelocityTracker, and ACTION_DOWN records the press point. Each ACTION_MOVE then checks the raw
 * displacement and the vertical speed against fixed thresholds. The tracker is created on the
 * first event and recycled on ACTION_UP, so the next gesture starts with a new one. Every event is
 * still passed to the superclass afterwards.
 */
package com.belratix.adagent.activitys;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class AdSlideAdActivity extends FragmentActivity {

    /**
     * Raw screen coordinates of the press point (start) and of the latest move (current).
     */
    private float startX, startY, currentX, currentY;
    private VelocityTracker velocityTracker;

    /**
     * Must run only after trackMotion has obtained a tracker; setting the field to null lets
     * trackMotion obtain a fresh one for the next gesture.
     */
    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void trackMotion(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(event);
    }

    /**
     * A units value of 1000 gives pixels per second, and the absolute value ignores direction, so
     * fast upward and downward flicks count alike.
     */
    private int getVerticalVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getYVelocity());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        trackMotion(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                // For example, a press at (100, 200) moved to (170, 240) gives 70 across and 40
                // down; that finishes the activity if vertical speed is under 1000.
                int horizontalDis = (int) (currentX - startX);
                int verticalDis = (int) (currentY - startY);
                int velocity = getVerticalVelocity();
                //判定为关闭页面区域
                if (horizontalDis > 50 && verticalDis < 100 && verticalDis > -100 && velocity < 1000) {
                    finish();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

}
