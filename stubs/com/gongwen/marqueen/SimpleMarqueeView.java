// Stands in for SimpleMarqueeView of the marquee library (com.gongwen.marqueen), which no
// registry serves.
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import unnamed.MarqueeAdapter;

/**
 * Flips through the lines its factory made, one at a time (ViewFlipper's startFlipping and
 * stopFlipping).
 */
public class SimpleMarqueeView<E> extends ViewFlipper {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeFactory(MarqueeAdapter<E> factory) {
        removeAllViews();
        for (TextView view : factory.getViews()) {
            addView(view);
        }
    }
}
