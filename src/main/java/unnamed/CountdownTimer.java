/*
 * Wraps android.os.CountDownTimer and holds its settings until start builds a new platform timer
 * from them, so setters called after start only affect the next start. The listeners are read each
 * time a callback fires, so they can be set or cleared while the count runs.
 */
package unnamed;

import android.os.CountDownTimer;

/**
 * A countdown set up through setters: start() (again) counts setMillisInFuture down, ticking every
 * setInterval ms on the main thread, then calls the finish listener. A second start() replaces the
 * running count.
 */
public class CountdownTimer {

    private long millisInFuture;
    /**
     * The tick period is 1000 ms when setInterval is never called.
     */
    private long interval = 1000;
    private OnTickListener onTickListener;
    private OnFinishListener onFinishListener;
    private CountDownTimer timer;

    public static CountdownTimer create() {
        return new CountdownTimer();
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnTickListener(OnTickListener listener) {
        this.onTickListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void start() {
        // Cancelling first stops the earlier count, so its ticks and its finish do not fire next
        // to the new one.
        cancel();
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (onTickListener != null) {
                    onTickListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * Does nothing before the first start; once a count is cancelled, its finish listener is not
     * called.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface OnTickListener {
        void onTick(long millisUntilFinished);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
