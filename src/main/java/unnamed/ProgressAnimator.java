/*
 * Drives a ProgressBar toward each reported progress value with a short eased animation, and on
 * reaching 100 runs a fade-out that finishes the bar and hides it. Progress values arrive through
 * updateProgress. The show method makes the bar visible and opaque again for the next load, and
 * the completed flag keeps the finishing sequence from starting twice.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ProgressAnimator {
    private int displayedProgress = 0;
    private int lastProgress = 0;
    private int pendingProgress = 0;
    private int shownProgress = 0;
    private int maxStep = 10;
    private int minStep = 3;
    private boolean completed = false;//是否已完成
    private int queuedCount = 0;
    private int hiddenCount = 0;

    private List<Integer> progressQueue = new ArrayList<>();
    private List<Integer> historyQueue = new ArrayList<>();

    private ProgressBar progressBar;
    private ObjectAnimator progressAnimator;

    public ProgressAnimator(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    // 执行进度条动画
    private void animateProgress(int targetProgress, int currentProgress) {
        // Kept in progressAnimator so the next updateProgress call can cancel it before it ends.
        ObjectAnimator animator = progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, targetProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    // 淡出并隐藏进度条
    private void fadeOutAndHide(final int startProgress) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();
                // Sweeps the bar linearly from startProgress to 100 as the fade runs; for example
                // startProgress 80 at fraction 0.5 gives 80 + 20 × 0.5 = 90.
                int progress = (int) (startProgress + (100 - startProgress) * fraction);
                progressBar.setProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                // Clearing the flag lets a later load finish and fade out again.
                completed = false;
            }
        });
        animator.start();
    }
    
    public void show(){
        progressBar.setVisibility(View.VISIBLE);
        // Alpha must be reset here because the fade leaves the bar at 0.
        progressBar.setAlpha(1f);
    }

    // 更新进度
    public void updateProgress(int newProgress) {
        // Cancelling first stops the old animation at its current value, so the new one starts
        // from where the bar visibly is.
        if (progressAnimator != null) progressAnimator.cancel();
        int currentProgress = progressBar.getProgress();
        // A value of 100 or more while already completed falls through to a normal animation
        // instead of a second fade.
        if (newProgress >= 100 && !completed) {
            completed = true;
            progressBar.setProgress(newProgress);
            fadeOutAndHide(progressBar.getProgress());
        } else {
            animateProgress(newProgress, currentProgress);
        }
    }
}
