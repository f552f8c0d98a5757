/*
 * Drives the task tab: it shows a row of daily sign-in cells fetched from the server, shows or
 * hides task rows from SettingsManager flags, and sends row clicks to TaskNavigator. initViews
 * creates the navigator, preloads a reward video and loads the sign list. onResume and becoming
 * visible refresh the flags and counters again. Network callbacks move to the main looper through
 * a Handler and return early once getActivity() is null. Today's sign-in calls signDay directly,
 * while a missed day is signed only after a RewardVideoManager ad rewards. Either success reloads
 * the list and shows a CoinAdDialog.
 */
package com.selmetix.king.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.feng.base.bean.SignBean;
import com.selmetix.king.R;

import java.util.List;

import unnamed.ContextHolder;
import unnamed.BoxPrefs;
import unnamed.CoinAdDialog;
import unnamed.ExchangeRequest;
import unnamed.ResponseCallback;
import unnamed.RewardVideoLoader;
import unnamed.RewardVideoManager;
import unnamed.SettingsManager;
import unnamed.RewardVideoListener;
import unnamed.StatsReporter;
import unnamed.TaskNavigator;
import unnamed.UserManager;
import unnamed.ToastUtils;

public class TaskFragment extends BaseFragment {

    /**
     * The view fields below are filled by TaskFragment_ViewBinding and set back to null by its
     * unbind, so they can only be used between those two points.
     */
    @BindView(R.id.rl_fg_wheel)
    RelativeLayout rlWheel;
    @BindView(R.id.rl_fg_task_input_invate)
    RelativeLayout rlInputInvate;
    @BindView(R.id.rl_fg_task_advance)
    RelativeLayout rlAdvance;
    @BindView(R.id.rl_fg_task_watch_video)
    RelativeLayout rlWatchVideo;
    @BindView(R.id.rl_fg_task_news)
    RelativeLayout rlNews;
    @BindView(R.id.rl_fg_task_invate_friend)
    RelativeLayout rlInvateFriend;
    @BindView(R.id.rl_fg_task_box)
    RelativeLayout rlOpenBox;
    @BindView(R.id.tv_fg_task_watch_video)
    TextView tvWatchVideo;
    @BindView(R.id.tv_fg_task_watch_video_less)
    TextView tvWatchVideoLess;
    @BindView(R.id.tv_fg_task_whell)
    TextView tvWhell;
    @BindView(R.id.tv_fg_task_whell_less)
    TextView tvWheelLess;
    @BindView(R.id.ll_fg_task_sign_container)
    LinearLayout llContainer;
    @BindView(R.id.iv_fg_task_top_center_btn)
    ImageView ivBtn;
    @BindView(R.id.tv_fg_task_sign_today_coins)
    TextView tvTodayCoins;
    @BindView(R.id.rl_fg_task_taowawa)
    RelativeLayout rlTaowawa;
    @BindView(R.id.rl_fg_task_shangshangqian)
    RelativeLayout rlShangShangQian;
    /**
     * Created in initViews; every click handler that uses it assumes initViews has already run.
     */
    private TaskNavigator taskNavigator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    protected void initViews() {
        taskNavigator = new TaskNavigator(getActivity());
        // RewardVideoLoader is a shared instance holding one callback, so the listener set here
        // stays in force until toWatchVideo installs its own.
        RewardVideoLoader.getInstance().loadAd(getActivity());
        RewardVideoLoader.getInstance().setCallback(new RewardVideoListener() {
            @Override
            public void onRewarded() {
                showPromoDialog();
            }

            @Override
            public void onClicked() {

            }
        });
        // The fetch is asynchronous, so llContainer is filled later on the main thread, not before
        // initViews returns.
        loadSignList();
        refreshVisibility();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume makes the "remaining" counters reflect any consumeVideoCount done
        // while another screen was in front.
        refreshVisibility();

    }

    /**
     * 当Fragment可见或者从不可见变成可见的时候调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both the sign list and the row flags are reloaded each time the tab becomes visible; any
        // exception from either call is caught and dropped.
        if (isVisibleToUser) {
            try {
                loadSignList();
                refreshVisibility();
            } catch (Exception e) {

            }
        }
    }

    private void refreshVisibility() {
        // The first three rows default to visible when their flag is unset, while the wheel, video
        // and news rows default to hidden.
        boolean taskAddInvate = SettingsManager.getInstance().getBoolean("taskAddInvate", true);
        rlInputInvate.setVisibility(taskAddInvate ? View.VISIBLE : View.GONE);
        boolean taskAdvance = SettingsManager.getInstance().getBoolean("taskAdvance", true);
        rlAdvance.setVisibility(taskAdvance ? View.VISIBLE : View.GONE);

        boolean taskInvateFriend = SettingsManager.getInstance().getBoolean("taskInvateFriend", true);
        rlInvateFriend.setVisibility(taskInvateFriend ? View.VISIBLE : View.GONE);

        boolean taskWhell = SettingsManager.getInstance().getBoolean("taskWhell", false);
        rlWheel.setVisibility(taskWhell ? View.VISIBLE : View.GONE);

        boolean taskWatchVideo = SettingsManager.getInstance().getBoolean("taskWatchVideo", false);
        rlWatchVideo.setVisibility(taskWatchVideo ? View.VISIBLE : View.GONE);

        boolean taskNews = SettingsManager.getInstance().getBoolean("taskNews", false);
        rlNews.setVisibility(taskNews ? View.VISIBLE : View.GONE);

        SettingsManager.getInstance().getInt("maxVideo", 99);
        // The counters shown come from BoxPrefs, not from the maxVideo or maxWhell settings read
        // just above.
        int videoCount = BoxPrefs.getRemainingVideoCount();
        tvWatchVideoLess.setText("今日还剩" + videoCount + "次");

        SettingsManager.getInstance().getInt("maxWhell", 99);
        int wheelCount = BoxPrefs.getRemainingWheelCount();
        tvWheelLess.setText("今日还剩" + wheelCount + "次");
        boolean taowawa = SettingsManager.getInstance().getBoolean("taowawa", false);
        boolean shangshangqian = SettingsManager.getInstance().getBoolean("shangshangqian", false);
        SettingsManager.getInstance().getString("taowawaUrl", "");
        SettingsManager.getInstance().getString("shangshangqianUrl", "");

        // These two rows are only ever switched to VISIBLE here, never back to GONE, so until that
        // happens their visibility is whatever the layout sets.
        if (taowawa) {
            rlTaowawa.setVisibility(View.VISIBLE);
        }

        if (shangshangqian) {
            rlShangShangQian.setVisibility(View.VISIBLE);

        }
        // A non-empty invite code on the user overrides the taskAddInvate flag, so the input row
        // is hidden even when the flag is true; null or "" leaves the flag's choice in place.
        if (UserManager.getUserInfo().getFromInviteCode() != null && !"".equals(UserManager.getUserInfo().getFromInviteCode())) {
            rlInputInvate.setVisibility(View.GONE);
        }

    }

    /**
     * Reached through the listener from initViews; it always offers a fixed 30 coins.
     */
    private void showPromoDialog() {
        CoinAdDialog dialog = new CoinAdDialog(getActivity());
        dialog.setCoinNum(30);
        dialog.setAdId("YOUR_PROMO_AD_SLOT_ID");
        dialog.show();
    }

    @OnClick({R.id.rl_fg_wheel})
    public void wheel() {
        taskNavigator.openWheelSurf();
    }

    @OnClick({R.id.rl_fg_task_input_invate})
    public void toInputInvateCode() {

        taskNavigator.openInviteCodeInput();


    }

    @OnClick({R.id.rl_fg_task_advance})
    public void toAdvance() {
        taskNavigator.openAdvance();

    }

    @OnClick({R.id.rl_fg_task_news})
    public void toNews() {
        taskNavigator.openNews();

    }

    @OnClick({R.id.rl_fg_task_invate_friend})
    public void invateFriend() {
        StatsReporter.report(4);
        taskNavigator.openInviteFriend();

    }

    @OnClick({R.id.rl_fg_task_pdd_wheel})
    public void pddWheel() {
        taskNavigator.openWebPage();
    }

    @OnClick({R.id.rl_fg_task_taowawa})
    public void taowawa() {
        taskNavigator.openWebPageFromHome();

    }

    @OnClick({R.id.rl_fg_task_shangshangqian})
    public void shagnshangqian() {
        taskNavigator.openWebPageBottom();

    }
    @OnClick({R.id.rl_fg_task_step_exchange})
    public void stepExchange() {
        taskNavigator.openStepExchange();

    }

    /**
     * 开宝箱过来的任务
     */
    @OnClick({R.id.rl_fg_task_box})
    public void openBox() {
        StatsReporter.report(6);
        taskNavigator.openInviteFriend();

    }

    @OnClick({R.id.rl_fg_task_watch_video})
    public void toWatchVideo() {
        // A count of zero or less stops here with a toast: no ad is shown and no stats event is
        // sent.
        int remainVideoCount = BoxPrefs.getRemainingVideoCount();
        if (remainVideoCount <= 0) {
            ToastUtils.showToast(getContext(), "今日次数已用完，试试其他任务吧");
            return;
        }
        StatsReporter.report(2);
        // showAd reports whether an ad was actually shown; only then is the loader's listener
        // replaced. A later reward then consumes one count and shows the coin ad instead of the
        // promo dialog from initViews.
        boolean showed = RewardVideoLoader.getInstance().showAd(getActivity());
        if (showed) {
            RewardVideoLoader.getInstance().setCallback(new RewardVideoListener() {
                @Override
                public void onRewarded() {

                    BoxPrefs.consumeVideoCount();
                    taskNavigator.showCoinAd(getActivity());

                }

                @Override
                public void onClicked() {

                }
            });

        } else {
            // When no ad could be shown, the initViews listener stays installed.
            ToastUtils.showToast(ContextHolder.getContext(), "资源加载中");
        }

    }

    /**
     * Fetches the sign list and rebuilds the row on the main thread; a null list or a failed
     * request leaves the current row untouched.
     */
    public void loadSignList() {
        final ExchangeRequest request = new ExchangeRequest();
        request.fetchSignList(new ResponseCallback<List<SignBean>>() {
            @Override
            public void onSuccess(final List<SignBean> signs) {
                if (signs != null) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return; // the tab was left before the answer came
                            }
                            // Old cells are removed before rendering because renderSignList only
                            // appends; without this, a second load of seven entries would leave
                            // fourteen cells.
                            if (llContainer != null) {
                                if (llContainer.getChildCount() > 0) {
                                    llContainer.removeAllViews();
                                }
                            }
                            renderSignList(signs);

                        }
                    });

                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {

            }
        });
    }

    /**
     * Inflates one cell per entry and appends it to llContainer, so it must run on the main thread
     * after the container has been cleared.
     */
    public void renderSignList(final List<SignBean> signs) {

        if (signs != null) {

            // i is copied into the final day because the click listeners below need a fixed
            // index.
            for (int i = 0; i < signs.size(); i++) {
                final int day = i;
                //填充View布局
                LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_weekly, null);
                final TextView tvCoin = (TextView) item.findViewById(R.id.tv_item_one_day_coin);
                final TextView tvDay = (TextView) item.findViewById(R.id.tv_item_one_day_num);
                ImageView imageView = (ImageView) item.findViewById(R.id.iv_item_one_day_bg);


                tvCoin.setText("+" + signs.get(day).getCoins());
                tvDay.setText(signs.get(day).getDayIndex() + "天");
                // The entry flagged as today gets the label "今天" instead of its day number and
                // also sets the header button and coin text.
                if (signs.get(day).getIsToday() == 1) {

                    tvDay.setText("今天");
                    // Status 0 on today means not yet signed: the header shows today's coins in
                    // red and a tap on the button signs in.
                    if (signs.get(day).getSignStatus() == 0) {
                        //当天没签到
                        tvTodayCoins.setText("+" + signs.get(day).getCoins());
                        ivBtn.setImageResource(R.mipmap.today_sign_bg);
                        tvTodayCoins.setTextColor(Color.RED);

                        ivBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The button is made unclickable before the request so a second
                                // tap cannot send it twice; signToday's failure path makes it
                                // clickable again.
                                ivBtn.setClickable(false);
                                signToday(signs.get(day).getId(), signs.get(day).getCoins(), day);
                            }

                        });
                    } else {
                        //当天签到了

                        if(day<6){
                            // Once today is signed, the header previews the next entry: with today
                            // at index 3 it shows signs[4]'s coins, and at index 6 it wraps to
                            // signs[0]. For indexes below 6 this needs an entry after today.
                            tvTodayCoins.setText("+" + signs.get(day + 1).getCoins());
                        }else{
                            tvTodayCoins.setText("" + signs.get(0).getCoins());
                        }


                        ivBtn.setImageResource(R.mipmap.tomorrow_sign_bg);
                        tvTodayCoins.setTextColor(Color.WHITE);

                    }
                }
                // Applied to every cell, today's included: 1 greys out the background, 2 marks a
                // missed day that can be signed through an ad, and other values change nothing.
                switch (signs.get(day).getSignStatus()) {
                    case 0:
                        //未开始
                        break;
                    case 1:
                        //已签到
                        imageView.setColorFilter(Color.LTGRAY);
                        item.setClickable(false);
                        break;
                    case 2:
                        //漏签--可以补签
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                makeUpSign(signs.get(day).getId(), signs.get(day).getCoins(), day);
                                // Disabled after makeUpSign starts, so a second tap on the same
                                // cell does nothing.
                                item.setClickable(false);
                            }
                        });
                        tvDay.setText("补签");
                        // The ad is preloaded for each missed cell so that makeUpSign has one
                        // ready to show.
                        RewardVideoManager.getInstance().loadAd(ContextHolder.getContext());
                        break;
                    default:
                        //未知的
                        break;
                }
                this.llContainer.addView(item);
            }

        }
    }

    /**
     * index is the cell position. Stats go out as (1, index, 1) before the request, then (1,
     * index, 2) on success or (1, index, 3) on failure.
     */
    private void signToday(final int id, final int coins, final int index) {


        StatsReporter.report(1, index, 1);
        final ExchangeRequest request = new ExchangeRequest();
        request.signDay("" + id, coins, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(final Integer integer) {
                StatsReporter.report(1, index, 2);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return; // the tab was left before the answer came
                        }
                        // Reloading redraws every cell, so today's cell picks up its signed state
                        // and the header switches to tomorrow's preview.
                        loadSignList();

                        CoinAdDialog dialog = new CoinAdDialog(getActivity());
                        // Shows the coin amount returned by the server, or 0 if it returns null.
                        dialog.setCoinNum(integer == null ? 0 : integer);
                        dialog.setAdId("YOUR_SIGN_AD_SLOT_ID");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                StatsReporter.report(1, index, 3);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ivBtn.setClickable(true);
                        Toast.makeText(getContext(), "签到失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * No request is sent until the RewardVideoManager ad rewards, which is why the callback is set
     * before showAd. The result of showAd is not checked, so if no ad shows, only the start event
     * (2, index, 1) is recorded.
     */
    private void makeUpSign(final Integer id, final Integer coins,  final int index) {
        StatsReporter.report(2, index, 1);
        RewardVideoManager.getInstance().setCallback(new RewardVideoListener() {
            @Override
            public void onRewarded() {

                final ExchangeRequest request = new ExchangeRequest();
                request.signDay("" + String.valueOf(id), coins, new ResponseCallback<Integer>() {
                    @Override
                    public void onSuccess(final Integer integer) {
                        StatsReporter.report(2, index, 2);
                        // Safe to call from the callback thread, because loadSignList posts its
                        // own UI work to the main looper.
                        loadSignList();

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                        if (getActivity() == null) {
                            return; // the tab was left before the answer came
                        }
                        CoinAdDialog dialog = new CoinAdDialog(getActivity());
                        // Unlike signToday, the dialog shows the entry's own coins rather than the
                        // value the server returned.
                        dialog.setCoinNum(coins == null ? 0 : coins);
                        dialog.setAdId("YOUR_SIGN_AD_SLOT_ID");
                        dialog.show();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        StatsReporter.report(2, index, 3);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getContext(), "补签失败");
                            }
                        });
                    }
                });
            }

            @Override
            public void onClicked() {

            }
        });
        RewardVideoManager.getInstance().showAd(getActivity());
    }
}
