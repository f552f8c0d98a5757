package com.selmetix.king.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.github.mikephil.charting.charts.BarChart;
import com.selmetix.king.R;
import com.selmetix.king.view.StepArcView;

import unnamed.ViewClickListener;
import unnamed.BindingHelper;

/**
 * Binds the views of a HealthFragment layout into its fields and wires their click handlers. Each
 * view that gets a listener is also kept in a field of this class; views bound without a listener
 * are held only by the fragment.
 */
public class HealthFragment_ViewBinding implements Unbinder {
    private HealthFragment target;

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
        // One lookup serves both the cc field and the clickCircleBar handler. The description
        // string names both users of this id.
        view = BindingHelper.requireView(source, R.id.cc, "field 'cc' and method 'clickCircleBar'");
        target.cc = BindingHelper.castViewTo(view, R.id.cc, "field 'cc'", StepArcView.class);
        circleBarView = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                target.clickCircleBar();
            }
        });
        // These views have no click handler, so only the fragment keeps a reference to them.
        target.chart = BindingHelper.requireViewAs(source, R.id.barchart_fg_health_bottom, "field 'chart'", BarChart.class);
        target.tvCal = BindingHelper.requireViewAs(source, R.id.tv_fg_health_cal, "field 'tvCal'", TextView.class);
        target.tvTime = BindingHelper.requireViewAs(source, R.id.tv_fg_health_time, "field 'tvTime'", TextView.class);
        target.tvDis = BindingHelper.requireViewAs(source, R.id.tv_fg_health_dis, "field 'tvDis'", TextView.class);
        target.tvTarget = BindingHelper.requireViewAs(source, R.id.tv_fg_health_target, "field 'tvTarget'", TextView.class);
        // All three gold images call the same clickCoins handler. The clicked view passed in is
        // the only thing that tells the three apart.
        view = BindingHelper.requireView(source, R.id.iv_fg_helth_gold1, "field 'iv1' and method 'clickCoins'");
        target.iv1 = BindingHelper.castViewTo(view, R.id.iv_fg_helth_gold1, "field 'iv1'", ImageView.class);
        gold1View = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                target.clickCoins(v);
            }
        });
        view = BindingHelper.requireView(source, R.id.iv_fg_helth_gold2, "field 'iv2' and method 'clickCoins'");
        target.iv2 = BindingHelper.castViewTo(view, R.id.iv_fg_helth_gold2, "field 'iv2'", ImageView.class);
        gold2View = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                target.clickCoins(v);
            }
        });
        view = BindingHelper.requireView(source, R.id.iv_fg_helth_gold3, "field 'iv3' and method 'clickCoins'");
        target.iv3 = BindingHelper.castViewTo(view, R.id.iv_fg_helth_gold3, "field 'iv3'", ImageView.class);
        gold3View = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                target.clickCoins(v);
            }
        });
        view = BindingHelper.requireView(source, R.id.tv_fg_health_time_award, "field 'tvTimeAward' and method 'clickTimeAward'");
        target.tvTimeAward = BindingHelper.castViewTo(view, R.id.tv_fg_health_time_award, "field 'tvTimeAward'", TextView.class);
        timeAwardView = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The clicked view is handed on cast to TextView, the type clickTimeAward takes.
                target.clickTimeAward(BindingHelper.castArgument(v, "doClick", 0, "clickTimeAward", 0, TextView.class));
            }
        });
        target.ivQuickTask = BindingHelper.requireViewAs(source, R.id.iv_fg_health_quick_task, "field 'ivQuickTask'", ImageView.class);
        // This view has no fragment field. It is looked up only to attach clickWeekly.
        view = BindingHelper.requireView(source, R.id.tv_fg_helth_weekly, "method 'clickWeekly'");
        weeklyView = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                target.clickWeekly();
            }
        });
    }
}
