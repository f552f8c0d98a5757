/*
 * Home health page. A bound step service is polled every 3 seconds, and each reading is saved and
 * drawn on the arc, the text figures and the chart. An hourly reward label switches between a
 * countdown and a claim text; that text is the state checked on click. Coin bubbles arrive through
 * showMainPageCoins and are claimed over the network. Server replies are moved to the UI thread
 * through the host activity. The service binding starts in onActivityCreated and is released in
 * onDestroy, while the timer and animators are stopped in onDestroyView.
 */
package com.selmetix.king.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.feng.base.bean.BaseResponse;
import com.feng.base.bean.MainPageCoinBean;
import com.feng.step.lib.TodayStepService;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.selmetix.king.R;
import com.selmetix.king.activity.HistoryActivity;
import com.selmetix.king.activity.KingActivity;
import com.selmetix.king.activity.StepExchangeActivity;
import com.selmetix.king.activity.WheelSurfActivity;
import com.selmetix.king.view.StepArcView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.BoxPrefs;
import unnamed.ClickGuard;
import unnamed.CountdownTimer;
import unnamed.CoinAdDialog;
import unnamed.ExchangeRequest;
import unnamed.HealthChartHelper;
import unnamed.HourAwardDialog;
import unnamed.IStepService;
import unnamed.ResponseCallback;
import unnamed.StatsReporter;
import unnamed.StepFormatter;
import unnamed.StepPrefs;
import unnamed.ToastUtils;

/**
 * Needs the non-default constructor below to receive the host activity, hence the suppression. A
 * fragment the system recreates comes through the no-argument one and takes its host in
 * onActivityCreated.
 */
@SuppressLint("ValidFragment")
public class HealthFragment extends BaseFragment implements View.OnClickListener, OnChartValueSelectedListener {

    private String tag = HealthFragment.class.getSimpleName();

    /**
     * Progress arc; updateStepViews draws the current steps against the walking target on it.
     */
    @BindView(R.id.cc)
    StepArcView stepArc;

    @BindView(R.id.tv_fg_health_dis)
    TextView tvDis;
    @BindView(R.id.tv_fg_health_cal)
    TextView tvCal;
    @BindView(R.id.tv_fg_health_time)
    TextView tvTime;
    @BindView(R.id.tv_fg_health_target)
    TextView tvTarget;
    @BindView(R.id.tv_fg_health_time_award)
    TextView tvTimeAward;
    @BindView(R.id.iv_fg_health_quick_task)
    ImageView ivQuickTask;

    /**
     * Passed to chartHelper on every step update.
     */
    @BindView(R.id.barchart_fg_health_bottom)
    BarChart chart;
    //运动步数
    private int steps;
    //通过aidl与获得通信Binder
    private IStepService stepService;
    /**
     * Created in loadTarget. Until then, updateStepViews leaves the arc and the three figure texts
     * unchanged.
     */
    private StepPrefs preferences;
    /**
     * Holds the last dialog built by showAwardDialog; requestAward uses a local dialog instead.
     */
    private CoinAdDialog awardDialog;
    /**
     * Host used for runOnUiThread and unbindService. The constructor sets it, and
     * onActivityCreated replaces it with getActivity().
     */
    private AppCompatActivity activity;
    @BindView(R.id.iv_fg_helth_gold1)
    ImageView iv1;
    @BindView(R.id.iv_fg_helth_gold2)
    ImageView iv2;
    @BindView(R.id.iv_fg_helth_gold3)
    ImageView iv3;
    /**
     * Static, so shared by every instance; it only delays the start of each coin animation.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Only one countdown is kept. startAwardTimer cancels the old one before replacing it, and
     * onDestroyView cancels it.
     */
    private CountdownTimer awardTimer;
    /**
     * Every animator started by animateView is kept here so that onDestroyView can cancel it.
     */
    private List<ValueAnimator> coinAnimators = new ArrayList<>();

    public HealthFragment() {
    }

    @SuppressLint("ValidFragment")
    public HealthFragment(KingActivity cxt) {
        this.activity = cxt;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initViews() {

        chart.setOnChartValueSelectedListener(this);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(3);//设置可显示的最多条目数量
        chart.A();
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);//设置图表的X轴和Y轴是否可以同时放大
        chart.setDrawGridBackground(false);

        // Vertical start offsets in pixels: the first and third bubbles swing from 100, the second
        // from 400.
        animateView(iv1, 100);
        animateView(iv2, 400);
        animateView(iv3, 100);

        // loadTarget must run so that preferences exists; otherwise updateStepViews skips the arc
        // and the figures.
        startAwardTimer();
        loadTarget();
        updateQuickTask();
    }

    /**
     * Each time the page becomes visible, visibleCount goes up by one and the coin list is
     * refreshed through chartHelper.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleCount++;
            refreshData();
        }
    }

    /**
     * Number of times the page has become visible; updateQuickTask picks the quick entry by its
     * parity.
     */
    int visibleCount = 0;

    // 根据可见次数在两种快捷入口之间切换
    public void updateQuickTask() {
        switch (visibleCount % 2) {
            case 0:
                Glide.with(getContext()).load(R.mipmap.step).into(ivQuickTask);
                ivQuickTask.setVisibility(View.VISIBLE);
                ivQuickTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), StepExchangeActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    }
                });
                break;
            case 1:
                Glide.with(getContext()).load(R.mipmap.center_button_befault).into(ivQuickTask);
                ivQuickTask.setVisibility(View.VISIBLE);
                ivQuickTask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WheelSurfActivity.start(getActivity(), 1);
                    }
                });
                break;
            case 2:
                ivQuickTask.setVisibility(View.GONE);
                break;
            default:
                ivQuickTask.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The reward can be claimed once an hour has passed since the stored claim time. For example,
     * a claim 20 minutes ago gives a 40-minute countdown that ticks once a second.
     */
    private void startAwardTimer() {
        long lastAwardTime = BoxPrefs.getLastAwardTime();

        long nextAwardTime = (lastAwardTime + 60 * 60 * 1000);

        Log.i(tag, "initTimerAward: " + lastAwardTime + "  --" + (nextAwardTime - System.currentTimeMillis()));

        // Only more than 3,600,000 ms counts as claimable; exactly one hour still goes to the
        // countdown branch, with about 0 ms left.
        if ((System.currentTimeMillis() - lastAwardTime) > 60 * 60 * 1000) {
            // This text, trailing space included, must match the string clickTimeAward compares
            // against.
            tvTimeAward.setText("领取 ");

        } else {
            // Cancelling first keeps two countdowns from writing into the label at the same time.
            if (awardTimer != null) {
                awardTimer.cancel();
            }
            awardTimer = CountdownTimer.create();
            awardTimer.setInterval(1000);
            awardTimer.setMillisInFuture(nextAwardTime - System.currentTimeMillis());

            awardTimer.setOnFinishListener(new CountdownTimer.OnFinishListener() {
                @Override
                public void onFinish() {
                    try {
                        tvTimeAward.setText("领取 ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            awardTimer.setOnTickListener(new CountdownTimer.OnTickListener() {
                @Override
                public void onTick(long millisUntillFinished) {
                    try {
                        // Milliseconds are floored to seconds; for example, 125,900 ms becomes 125
                        // s, shown as "02:05".
                        tvTimeAward.setText(formatSeconds((int) (millisUntillFinished / 1000)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            awardTimer.start();
        }
    }

    /**
     * The label text is the state. The claim text sends the request, and any countdown text opens
     * HourAwardDialog instead.
     */
    @OnClick(R.id.tv_fg_health_time_award)
    public void clickTimeAward(TextView tv) {
        // Taps that come too quickly after the last one are dropped.
        if (ClickGuard.isFastClick())
            return;

        if ("领取 ".equals(tv.getText().toString())) {
            requestAward();
        } else {
            HourAwardDialog hourAwardDialog = new HourAwardDialog(getActivity());
            hourAwardDialog.show();
        }
    }

    /**
     * The network claim is sent with fixed arguments. On a positive reply, a 10-coin dialog is
     * shown, the claim time is stored and the countdown restarts.
     */
    private void requestAward() {
        StatsReporter.reportPageEntry();
        ExchangeRequest request = new ExchangeRequest();
        request.credit(10, 12, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(final BaseResponse data) {
                // Callbacks are moved to the UI thread before they touch views or dialogs. The page
                // may have been left meanwhile: then only the claim time is kept.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            if (data != null && data.isRet()) BoxPrefs.updateAwardTime();
                            return;
                        }
                        // The ad is shown whenever the page is still attached, whether or not the
                        // claim succeeded.
                        AdManager.getInstance(getContext()).show(1);

                        if (data != null && data.isRet()) {
                            CoinAdDialog awardDialog = new CoinAdDialog(getActivity());
                            awardDialog.setAdId("YOUR_TIME_AWARD_AD_ID");
                            awardDialog.setCoinNum(10);
                            awardDialog.show();
                            // The time must be stored before startAwardTimer reads it. In the
                            // other order, the label would fall back to the claim text.
                            BoxPrefs.updateAwardTime();
                            startAwardTimer();
                        } else {
                            ToastUtils.showToast(getContext(), "奖励领取失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "奖励领取失败");

                    }
                });
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // Binding leads to onServiceConnected, which takes the first reading and starts the poll
        // loop.
        bindStepService();
    }

    /**
     * Reads the stored target as a String, falling back to "7000", and creates preferences, which
     * updateStepViews needs.
     */
    private void loadTarget() {
        preferences = new StepPrefs(getActivity());
        String planWalkQTY = (String) preferences.get("planWalk_QTY", "7000");
        tvTarget.setText("目标:" + planWalkQTY);
    }

    /**
     * Coin data is reloaded through chartHelper.
     */
    private void refreshData() {
        chartHelper.refreshCoinList();
    }

    /**
     * 绑定计步Service
     */
    private void bindStepService() {
        // Starting the service as well as binding it keeps the service running after this fragment
        // unbinds.
        Intent intent = new Intent(getActivity(), TodayStepService.class);
        getActivity().startService(intent);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private void saveSteps() {
        // Each reading is saved to BoxPrefs after every poll.
        BoxPrefs.saveSteps(steps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in bindStepService() and ends the poll loop.
        activity.unbindService(serviceConnection);
        pollHandler.removeMessages(0);
    }


    /**
     * The dialog shows the bubble's coin count together with a fixed ad id.
     */
    private void showAwardDialog(int coins) {
        awardDialog = new CoinAdDialog(getActivity());
        awardDialog.setCoinNum(coins);
        awardDialog.setAdId("YOUR_COIN_AWARD_AD_ID");
        awardDialog.show();
    }


    /**
     * Handles message 0 only. It reads, saves and redraws the steps, then posts the next message 3
     * s later. It re-posts even when stepService is null or the call throws, so the loop runs
     * until onDestroy removes the message.
     */
    class StepPollCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                if (stepService != null) {
                    try {
                        steps = stepService.getSteps();
                        saveSteps();
                        updateStepViews();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                pollHandler.sendEmptyMessageDelayed(0, pollInterval);
            }
            return false;
        }
    }

    /**
     * The arc and the three figures need preferences and stepArc; the chart only needs a connected
     * service, so each half can run without the other.
     */
    private void updateStepViews() {
        if (preferences != null && stepArc != null) {
            // The arc falls back to the label's 7000. The stored value must be an integer string, or
            // Integer.valueOf throws.
            String planWalkQTY = (String) preferences.get("planWalk_QTY", "7000");
            // For example, a target of "7000" and 3500 steps gives setProgress(7000, 3500).
            stepArc.setProgress(Integer.valueOf(planWalkQTY), steps);
            tvCal.setText(StepFormatter.formatCalories(steps));
            tvDis.setText(StepFormatter.formatDistance(steps));
            tvTime.setText(StepFormatter.formatDuration(steps));
        }

        if (stepService != null && chart != null) {
            chartHelper.updateStepChart(stepService, chart);
        }
    }

    /**
     * Delay between polls, in milliseconds.
     */
    private long pollInterval = 3000; // 3 seconds
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the binder in the AIDL proxy; from then on the poll loop can read steps
            // through it.
            stepService = IStepService.Stub.asInterface(iBinder);

            try {
                steps = stepService.getSteps();
                saveSteps();
                updateStepViews();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Only the first poll message is posted here; StepPollCallback posts each one after
            // that.
            pollHandler.sendEmptyMessageDelayed(0, pollInterval);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Uses the looper of the thread that constructs the fragment.
     */
    private Handler pollHandler = new Handler(new StepPollCallback());
    /**
     * Receives this fragment at construction and reloads coin data through it.
     */
    private HealthChartHelper chartHelper = new HealthChartHelper(this);


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health;
    }

    @OnClick(R.id.tv_fg_helth_weekly)
    public void clickWeekly() {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }

    @OnClick(R.id.cc)
    public void clickCircleBar(){
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. Coins with index
     * 0, 1 or 2 reveal iv1, iv2 or iv3; other indexes are ignored, and for duplicates the last
     * coin wins. For example, [index 2, index 0] shows iv3 and iv1 and leaves iv2 unchanged.
     */
    public void showMainPageCoins(final List<MainPageCoinBean> coins) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coins != null && coins.size() > 0) {
                    StatsReporter.reportEvent("2", coins.size());
                    for (int i = 0; i < coins.size(); i++) {
                        if (coins.get(i) != null) {
                            if (coins.get(i).getIndex() == 0 && coins.get(i) != null) {
                                iv1.setVisibility(View.VISIBLE);
                                // The tag carries the bean to clickCoins, which acts only on views
                                // tagged this way.
                                iv1.setTag(coins.get(i));
                            }
                            if (coins.get(i).getIndex() == 1 && coins.get(i) != null) {
                                iv2.setVisibility(View.VISIBLE);
                                iv2.setTag(coins.get(i));
                            }
                            if (coins.get(i).getIndex() == 2 && coins.get(i) != null) {
                                iv3.setVisibility(View.VISIBLE);
                                iv3.setTag(coins.get(i));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only a view tagged with a coin bean is claimed. The bubble is hidden before the request, so
     * it can't be tapped again while the request is pending.
     */
    @OnClick({R.id.iv_fg_helth_gold1, R.id.iv_fg_helth_gold2, R.id.iv_fg_helth_gold3})
    public void clickCoins(final View view) {
        if (ClickGuard.isFastClick())
            return;

        if (view.getTag() instanceof MainPageCoinBean) {
            StatsReporter.reportEvent("4", -1);
            final MainPageCoinBean coin = (MainPageCoinBean) view.getTag();
            view.setVisibility(View.GONE);
            ExchangeRequest request = new ExchangeRequest();
            request.claimBubble(coin.getCoinUniq(), new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return; // the page was left before the answer came
                            }
                            // The dialog shows the coin count from the bean, not from the reply.
                            showAwardDialog(coin.getCoins());
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String msg) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server message is shown as it is, or as an empty text if it is
                            // null.
                            ToastUtils.showToast(getContext(), msg == null ? "" : msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * 金币图标上下浮动的动画
     */
    private void animateView(final View view, final int offset) {


        // r is between 1 and 10, so each animation starts 100 to 1000 ms later, which staggers the
        // bubbles.
        int r = (int) (Math.random() * 10 + 1);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves the view's top from offset to offset + 50 px and back; for example, offset
                // 400 moves it between 400 and 450.
                final ValueAnimator va = ValueAnimator.ofInt(0 + offset, 50 + offset);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        view.layout(view.getLeft(), value, view.getRight(), value + view.getHeight());
                    }
                });
                va.setDuration(800);
                // Each leg lasts 800 ms, reversing direction on each of 1000 repeats.
                va.setRepeatCount(1000);
                va.setRepeatMode(ValueAnimator.REVERSE);
                va.setInterpolator(new AccelerateDecelerateInterpolator());
                va.start();
                coinAnimators.add(va);
            }
        }, r * 100);
    }

    /**
     * Gives minutes and seconds of the remainder within the hour, each padded to two digits; hours
     * are dropped. For example, 3725 becomes 3725 % 3600 = 125, shown as "02:05". The countdown
     * passes at most one hour.
     */
    public static String formatSeconds(int seconds) {
        int minite = seconds % 3600 / 60;
        int second = seconds % 60;
        String result = "";
        String m = minite < 10 ? "0" + minite : minite + "";
        result = result + m + ":";
        String s = second < 10 ? "0" + second : second + "";
        result = result + s;
        return result;
    }

    /**
     * Stops the countdown and the bubble animators when the view goes away; any exception is
     * ignored. Because BaseFragment reuses the root view and initViews runs again, the cleared
     * list then collects only the new animators.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (awardTimer != null) {
                awardTimer.cancel();
            }
            iv1.clearAnimation();
            iv2.clearAnimation();
            iv3.clearAnimation();
            for (ValueAnimator va : coinAnimators) {
                va.cancel();
            }
            coinAnimators.clear();
        } catch (Exception e) {

        }
    }
}
