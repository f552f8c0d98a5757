// Stands in for the rotate listener of the lucky-wheel view library (WheelSurfView), which no
// registry serves.
package unnamed;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Callbacks of WheelSurfView: each animation frame while it turns, the end of a spin with the
 * 1-based segment it stopped on and that segment's text, and a tap on the GO button.
 */
public interface WheelRotateListener {
    void rotating(ValueAnimator animation);

    void rotateEnd(int position, String text);

    void rotateBefore(ImageView goButton);
}
