// Stands in for MPAndroidChart's BarChart (a chart renderer no registry here serves): a plain View
// that keeps its BarData and draws one column per entry, scaled to the highest bar, and reports the
// tapped bar to its OnChartValueSelectedListener. It neither zooms nor scrolls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;
    private BarData data;
    private float yMax;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private boolean fitBars;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public Description getDescription() {
        return description;
    }

    /** Values are written on the bars only while the chart has no more entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** A setup call whose meaning the caller does not show; the stand-in needs no setup. */
    public void A() {
    }

    /** The stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** With fitted bars the first and last bar touch the edges; otherwise half a slot is left free. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    /** Takes the data's new highest bar as the top of the chart. */
    public void notifyDataSetChanged() {
        yMax = data == null ? 0 : data.getYMax();
    }

    private List<BarEntry> bars() {
        return data == null || data.getDataSetCount() == 0 ? null : data.getDataSetByIndex(0).getValues();
    }

    private float slotWidth(int count) {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (count + (fitBars ? 0f : 1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        List<BarEntry> bars = bars();
        if (bars == null || bars.isEmpty()) {
            return;
        }
        IBarDataSet set = data.getDataSetByIndex(0);
        boolean values = !(set instanceof BarDataSet) || ((BarDataSet) set).isDrawValuesEnabled();
        values &= bars.size() <= maxVisibleValueCount;
        float slot = slotWidth(bars.size());
        float offset = getPaddingLeft() + (fitBars ? 0 : slot / 2);
        float top = getPaddingTop() + paint.getTextSize() * 1.5f;
        float bottom = getHeight() - getPaddingBottom();
        float chartHeight = bottom - top;
        for (int i = 0; i < bars.size(); i++) {
            BarEntry e = bars.get(i);
            float left = offset + i * slot + slot * 0.1f;
            float right = left + slot * 0.8f;
            if (drawBarShadow) {
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(left, top, right, bottom, paint);
            }
            float barTop = bottom - (yMax <= 0 ? 0 : chartHeight * e.getY() / yMax);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, barTop, right, bottom, paint);
            if (values) {
                paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                float y = drawValueAboveBar ? barTop - 4 : barTop + paint.getTextSize();
                canvas.drawText(String.valueOf((int) e.getY()), left, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        List<BarEntry> bars = bars();
        if (listener != null) {
            int index = bars == null ? -1 : (int) ((event.getX() - getPaddingLeft() - (fitBars ? 0 : slotWidth(bars.size()) / 2)) / slotWidth(bars.size()));
            if (index >= 0 && index < bars.size()) {
                listener.onValueSelected(bars.get(index), new Highlight(bars.get(index).getX()));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
