/*
 * Binds the views of a HealthFragment layout to the fragment's fields and sends clicks on six of
 * them to its handler methods, in Butter Knife's binding pattern. The constructor looks each id up
 * in the given root view, casts it, stores it on the target and attaches a debouncing click
 * listener where a handler exists. Each view that gets a listener is also kept in this object's
 * own fields. unbind may run once after construction: it clears the target's fields, detaches
 * every listener set here and drops the binder's references.
 */
package com.selmetix.king.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.selmetix.king.R;
import com.selmetix.king.view.StepArcView;

public class HealthFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private HealthFragment target;

    /**
     * Each view that received a listener is held so unbind can remove that listener; weeklyView is
     * the only one with no matching field on the target.
     */
    private View circleBarView;

    private View timeAwardView;

    private View gold1View;

    private View gold2View;

    private View gold3View;

    private View weeklyView;

    @UiThread
    public HealthFragment_ViewBinding(final HealthFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the stepArc field and the clickCircleBar handler. The description
        // string names both users of this id.
        view = Utils.findRequiredView(source, R.id.cc, "field 'stepArc' and method 'clickCircleBar'");
        target.stepArc = Utils.castView(view, R.id.cc, "field 'stepArc'", StepArcView.class);
        circleBarView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a double tap calls clickCircleBar only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCircleBar();
            }
        });
        target.chart = Utils.findRequiredViewAsType(source, R.id.barchart_fg_health_bottom, "field 'chart'", BarChart.class);
        target.tvCal = Utils.findRequiredViewAsType(source, R.id.tv_fg_health_cal, "field 'tvCal'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_fg_health_time, "field 'tvTime'", TextView.class);
        target.tvDis = Utils.findRequiredViewAsType(source, R.id.tv_fg_health_dis, "field 'tvDis'", TextView.class);
        target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_fg_health_target, "field 'tvTarget'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_fg_helth_gold1, "field 'iv1' and method 'clickCoins'");
        target.iv1 = Utils.castView(view, R.id.iv_fg_helth_gold1, "field 'iv1'", ImageView.class);
        gold1View = view;
        // The three gold views share clickCoins; the clicked view is passed through so the handler
        // can tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCoins(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_fg_helth_gold2, "field 'iv2' and method 'clickCoins'");
        target.iv2 = Utils.castView(view, R.id.iv_fg_helth_gold2, "field 'iv2'", ImageView.class);
        gold2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCoins(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_fg_helth_gold3, "field 'iv3' and method 'clickCoins'");
        target.iv3 = Utils.castView(view, R.id.iv_fg_helth_gold3, "field 'iv3'", ImageView.class);
        gold3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCoins(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_fg_health_time_award, "field 'tvTimeAward' and method 'clickTimeAward'");
        target.tvTimeAward = Utils.castView(view, R.id.tv_fg_health_time_award, "field 'tvTimeAward'", TextView.class);
        timeAwardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam checks that the clicked view is a TextView before handing it to
                // clickTimeAward, and throws if the type does not match.
                target.clickTimeAward(Utils.castParam(v, "doClick", 0, "clickTimeAward", 0, TextView.class));
            }
        });
        target.ivQuickTask = Utils.findRequiredViewAsType(source, R.id.iv_fg_health_quick_task, "field 'ivQuickTask'", ImageView.class);
        // This id only has a click handler, so the view is looked up without a cast and nothing is
        // stored on the target.
        view = Utils.findRequiredView(source, R.id.tv_fg_helth_weekly, "method 'clickWeekly'");
        weeklyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeekly();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local and nulling the field first makes a repeated unbind fail
        // with the exception below instead of touching cleared fields.
        HealthFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stepArc = null;
        target.chart = null;
        target.tvCal = null;
        target.tvTime = null;
        target.tvDis = null;
        target.tvTarget = null;
        target.iv1 = null;
        target.iv2 = null;
        target.iv3 = null;
        target.tvTimeAward = null;
        target.ivQuickTask = null;

        // Listeners are removed before the references are dropped, since each anonymous listener
        // holds the fragment and would otherwise keep it reachable from the view.
        circleBarView.setOnClickListener(null);
        circleBarView = null;
        gold1View.setOnClickListener(null);
        gold1View = null;
        gold2View.setOnClickListener(null);
        gold2View = null;
        gold3View.setOnClickListener(null);
        gold3View = null;
        timeAwardView.setOnClickListener(null);
        timeAwardView = null;
        weeklyView.setOnClickListener(null);
        weeklyView = null;
    }
}
