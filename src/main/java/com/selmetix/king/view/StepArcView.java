/*
 * Draws a progress ring. setProgress stores the step count, turns the steps-to-target ratio into a
 * sweep angle and calls invalidate. onDraw then sizes the ring, the stroke and the text from the
 * smaller side of the view.
 */
package com.selmetix.king.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Today's steps against the target: a 270 degree grey track opening at the bottom, the green part
 * filled in proportion to steps / target (full at or past the target), and the step count in the
 * middle.
 */
public class StepArcView extends View {

    /**
     * Angles are in degrees, clockwise from 3 o'clock; starting at 135 and sweeping 270 ends at
     * 45, which leaves the bottom 90 degrees open.
     */
    private static final float START_ANGLE = 135;
    private static final float TRACK_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int steps;
    private float sweepAngle;

    public StepArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
    }

    public void setProgress(int target, int steps) {
        this.steps = steps;
        // For example, a target of 7000 and 3500 steps give 270 * 0.5 = 135 degrees, and 9000
        // steps are capped at 270; a target of 0 or less shows the full arc.
        sweepAngle = target <= 0 ? TRACK_ANGLE : TRACK_ANGLE * Math.min(1f, steps / (float) target);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        arcPaint.setStrokeWidth(stroke);
        // A square of side size centred in the view, inset by one stroke width on each side, so
        // the thick stroke stays inside the view's bounds.
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        arcPaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
        canvas.drawArc(oval, START_ANGLE, TRACK_ANGLE, false, arcPaint);
        // With 0 steps only the grey track is drawn.
        if (sweepAngle > 0) {
            arcPaint.setColor(Color.rgb(0x00, 0xc7, 0x96));
            canvas.drawArc(oval, START_ANGLE, sweepAngle, false, arcPaint);
        }
        textPaint.setTextSize(size / 5);
        // For a size of 300, the count is drawn 60px tall with its baseline 20px below centre, and
        // the label about 21px tall at 60px below centre.
        canvas.drawText(String.valueOf(steps), getWidth() / 2f, getHeight() / 2f + size / 15, textPaint);
        textPaint.setTextSize(size / 14);
        canvas.drawText("步", getWidth() / 2f, getHeight() / 2f + size / 5, textPaint);
    }
}
