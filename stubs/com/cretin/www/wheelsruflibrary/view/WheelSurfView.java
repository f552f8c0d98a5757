// Stands in for WheelSurfView of the lucky-wheel library (com.cretin.www.wheelsruflibrary), which
// no registry serves.
package com.cretin.www.wheelsruflibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelRotateListener;

/**
 * A wheel of coloured segments (segment 1 starts under the pointer at the top, the others follow
 * clockwise), each with its text and icon. Tapping it is the GO button; startRotate(position)
 * spins it several turns so that it stops with that 1-based segment under the pointer.
 */
public class WheelSurfView extends ImageView {

    private static final int TURNS = 4;
    private static final long SPIN_MS = 3000;

    private Builder config;
    private WheelRotateListener rotateListener;
    private int textColor = Color.BLACK;
    private float rotation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rotateListener != null) {
                    rotateListener.rotateBefore(WheelSurfView.this);
                }
            }
        });
    }

    /**
     * Turns icon i by i segments' angle, so that each icon points outward from its segment.
     */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> icons) {
        List<Bitmap> rotated = new ArrayList<>();
        for (int i = 0; i < icons.size(); i++) {
            Bitmap icon = icons.get(i);
            Matrix matrix = new Matrix();
            matrix.postRotate(i * 360f / icons.size());
            rotated.add(Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true));
        }
        return rotated;
    }

    public void setConfig(Builder config) {
        this.config = config;
        if (config.textColorRes != 0) {
            textColor = getResources().getColor(config.textColorRes);
        }
        invalidate();
    }

    public void setRotateListener(WheelRotateListener listener) {
        this.rotateListener = listener;
    }

    /**
     * Spins to land on the given 1-based segment, then reports it with its text.
     */
    public void startRotate(final int position) {
        float sweep = 360f / config.count;
        float start = rotation % 360;
        float end = 360 * TURNS + (360 - (position - 1) * sweep) % 360;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(SPIN_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
                if (rotateListener != null) {
                    rotateListener.rotating(animation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateListener != null) {
                    String[] texts = config.texts;
                    rotateListener.rotateEnd(position, texts != null && position - 1 < texts.length ? texts[position - 1] : "");
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null || config.count <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float sweep = 360f / config.count;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        paint.setTextSize(radius / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < config.count; i++) {
            paint.setColor(config.colors != null && i < config.colors.length ? config.colors[i] : Color.LTGRAY);
            canvas.drawArc(oval, -90 - sweep / 2 + i * sweep, sweep, true, paint);
            double angle = Math.toRadians(-90 + i * sweep);
            if (config.texts != null && i < config.texts.length && config.texts[i].length() > 0) {
                paint.setColor(textColor);
                canvas.save();
                canvas.rotate(i * sweep, cx, cy);
                canvas.drawText(config.texts[i], cx, cy - radius * 0.8f, paint);
                canvas.restore();
            }
            if (config.type == 1 && config.icons != null && i < config.icons.size()) {
                Bitmap icon = config.icons.get(i);
                float ix = cx + (float) Math.cos(angle) * radius * 0.55f;
                float iy = cy + (float) Math.sin(angle) * radius * 0.55f;
                canvas.drawBitmap(icon, ix - icon.getWidth() / 2f, iy - icon.getHeight() / 2f, null);
            }
        }
        canvas.restore();
        // The fixed pointer at the top and the GO button in the middle.
        paint.setColor(Color.RED);
        Path pointer = new Path();
        pointer.moveTo(cx - radius / 10, cy - radius);
        pointer.lineTo(cx + radius / 10, cy - radius);
        pointer.lineTo(cx, cy - radius * 0.8f);
        pointer.close();
        canvas.drawPath(pointer, paint);
        canvas.drawCircle(cx, cy, radius / 5, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("GO", cx, cy + paint.getTextSize() / 3, paint);
    }

    /**
     * The wheel's look: its colours, texts, icons, type (1 draws the icons), text colour resource
     * and segment count.
     */
    public static class Builder {
        Integer[] colors;
        String[] texts;
        List<Bitmap> icons;
        int type;
        int textColorRes;
        int count;

        public Builder setColors(Integer[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setTexts(String[] texts) {
            this.texts = texts;
            return this;
        }

        public Builder setIcons(List<Bitmap> icons) {
            this.icons = icons;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setTextColor(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
