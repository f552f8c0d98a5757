/*
 * Shows the saved step total, asks the server which of five step levels are already credited, and
 * lets the user turn steps into coins through a pulsing circle button. Two extra "luck" buttons
 * each send a fixed 5-coin credit. initViews reads the steps from BoxPrefs and calls
 * loadExchangeData, whose answer drives showExchangeData. A successful startExchange shows a
 * CoinAdDialog and reloads that same data. Meanwhile onCreate loads a feed ad through AdLoader,
 * and bindNativeAdView wires its views, its dislike button and a DownloadListener that rewrites
 * the shared creativeButton text. Each ExchangeRequest callback moves to the UI thread with
 * runOnUiThread before it touches views.
 */
package com.selmetix.king.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feng.base.bean.BaseResponse;
import com.feng.base.bean.StepExchangeModule;
import com.bumptech.glide.Glide;
import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdImage;
import unnamed.AdDislike;
import unnamed.AdLoader;
import unnamed.AdRequest;
import unnamed.AdSdkInitializer;
import unnamed.CoinAdDialog;
import unnamed.BoxPrefs;
import unnamed.ClickGuard;
import unnamed.DownloadListener;
import unnamed.ExchangeRequest;
import unnamed.NativeAd;
import unnamed.NativeAdHelper;
import unnamed.ResponseCallback;
import unnamed.StatsReporter;
import unnamed.ToastUtils;

/**
 * Implements OnClickListener only for the two luck texts, whose taps onClick forwards to
 * clickLuckGolds.
 */
public class StepExchangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one Handler is shared by every instance of this screen; it only schedules the
     * delayed luck-button scale animations.
     */
    private static Handler handler = new Handler();
    private TextView circleButton;
    private TextView luckGoldsOneText;
    private TextView luckGoldsTwoText;
    /**
     * Stays -1 when the intent carries no "from" extra, and is sent with every StatsReporter event
     * of this screen.
     */
    private int fromSource = -1;
    private TextView stepNumText;
    private RelativeLayout levelLayout;
    private AdLoader adLoader;
    /**
     * Holds at most one inflated ad view: it is cleared on load error, on a dislike choice, and
     * before a new ad view is added.
     */
    private FrameLayout adContainer;

    /**
     * Attached to the ad only for interaction type 4; creativeButton is assigned in
     * bindNativeAdView, so the null checks cover callbacks that arrive before any ad is bound.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onIdle() {
            if (creativeButton != null) {
                creativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                // A total of zero or less would divide by zero, so a fixed 0 % is shown instead.
                if (totalBytes <= 0L) {
                    creativeButton.setText("下载 0 %");
                } else {
                    // Multiplying by 100L before dividing keeps the integer percentage: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25, shown as "下载 25 %".
                    creativeButton.setText("下载 " + currentBytes * 100L / totalBytes + " %");
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                if (totalBytes <= 0L) {
                    // Same zero guard as the active state; the paused label shows the bare
                    // percentage number with no % sign.
                    creativeButton.setText("下载暂停" + " : " + 0);
                } else {
                    creativeButton.setText("下载暂停" + " : " + currentBytes * 100L / totalBytes);
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            if (creativeButton != null) {
                creativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (creativeButton != null) {
                creativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (creativeButton != null) {
                creativeButton.setText("点击安装");
            }
        }
    };

    /**
     * Index i is the step count at which level i counts as reached in showExchangeData; it lines
     * up with child i of levelLayout and entry i of the server's coin array.
     */
    private int[] coinThresholds = {1, 1000, 3000, 4000, 5000}; // 金币档位 步数

    /**
     * Reassigned on each ad bind, so download progress always writes into the most recently bound
     * ad's button.
     */
    private TextView creativeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_exchange);
        // Checked with hasExtra so a missing extra leaves the field at its -1 default.
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getIntExtra("from", -1);
        }
        initViews(); // 初始化控件
        // Event 1 marks opening the screen; the other codes used here are 2 on back, 3 on a circle
        // tap and 4 on a luck tap.
        StatsReporter.reportStepExchangeEvent(1, fromSource);
        // adContainer and adLoader must both be set before loadNativeAd, because its request and
        // callbacks use them.
        adContainer = findViewById(R.id.fl_ac_step_exchange_ad_container); // 广告布局
        adLoader = AdSdkInitializer.getAdManager().createAdLoader(this); // 信息流
        AdSdkInitializer.getAdManager().requestPermissionIfNecessary(this);
        // The id goes into AdRequest as the code id, and the callback shows only the first ad
        // returned.
        loadNativeAd("YOUR_FEED_AD_CODE_ID"); // 加载广告
    }

    /**
     * Credits 5 coins with request type 11. On a positive answer it shows a coin dialog; on a
     * negative answer or a failure it shows a "not won" toast. In each branch that reaches its UI
     * work the tapped view is then hidden, so each luck text can be used once per screen instance.
     */
    public void clickLuckGolds(View view) {
        // When ClickGuard.isFastClick() reports true, the click is dropped and nothing is sent.
        if (ClickGuard.isFastClick()) {
            return;
        }
        StatsReporter.reportStepExchangeEvent(4, fromSource);
        ExchangeRequest request = new ExchangeRequest();
        request.credit(5, 11, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A null response or isRet() false takes the same toast-and-hide path as a network
                // failure.
                if (response != null && response.isRet()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            CoinAdDialog dialog = new CoinAdDialog(StepExchangeActivity.this);
                            dialog.setCoinNum(5);
                            dialog.setAdId("YOUR_COIN_DIALOG_AD_CODE_ID");
                            dialog.show();
                            view.setVisibility(View.GONE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getApplicationContext(), "噢～ 很抱歉，您没有中奖");
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "噢～ 很抱歉，您没有中奖");
                        view.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        // 返回键
        findViewById(R.id.iv_ac_step_exchange_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        stepNumText = findViewById(R.id.tv_ac_step_exchange_num);
        // The same stored total feeds both the label and loadExchangeData; startExchange reads
        // BoxPrefs again when it runs.
        int totalStep = BoxPrefs.getSavedSteps();
        stepNumText.setText(String.valueOf(totalStep));
        circleButton = findViewById(R.id.tv_ac_step_exchange_circle_btn);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request goes out so repeat taps send no second credit; only
                // showExchangeData with an enabled module makes it clickable again.
                circleButton.setClickable(false);
                StatsReporter.reportStepExchangeEvent(3, fromSource);
                startExchange();
            }
        });
        levelLayout = findViewById(R.id.rl_ac_step_exchange_levs);
        luckGoldsOneText = findViewById(R.id.tv_ac_step_exchange_luck_golds_01);
        luckGoldsTwoText = findViewById(R.id.tv_ac_step_exchange_luck_golds_02);
        luckGoldsTwoText.setOnClickListener(this);

        luckGoldsOneText.setOnClickListener(this);

        // Must run after circleButton and levelLayout are found, since both the zero branch and
        // showExchangeData use them.
        loadExchangeData(totalStep);
    }

    /**
     * 去兑换
     */
    private void startExchange() {
        final int total = BoxPrefs.getSavedSteps();
        // Example: a total of 3500 steps falls in the 3000–3999 band and credits 100 coins.
        final int coin = coinForSteps(total);
        // coinForSteps returns -1 only for zero or negative totals; the method then stops without
        // a request, and the button stays unclickable from the tap.
        if (coin < 0) {
            return;
        }
        ExchangeRequest request = new ExchangeRequest();
        // Request type 13 is the step exchange; the luck buttons use 11.
        request.credit(coin, 13, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response == null || !response.isRet()) {
                    // Routing a refused answer through onFailure reuses the single "步数兑换失败" toast
                    // path.
                    onFailure(-1, null);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left before the answer has no window for the dialog.
                        if (isFinishing()) {
                            return;
                        }
                        CoinAdDialog dialog = new CoinAdDialog(StepExchangeActivity.this);
                        dialog.setCoinNum(coin);
                        dialog.setAdId("YOUR_COIN_DIALOG_AD_CODE_ID");
                        dialog.show();
                        // 刷新数据
                        loadExchangeData(total);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "步数兑换失败");
                    }
                });
            }
        });
    }

    private void startCircleAnimation() {
        Animation circleAnim = createScaleAnimation();
        // The circle keeps pulsing for the long repeat count set in createScaleAnimation until
        // showExchangeData clears it on a disabled module.
        circleButton.startAnimation(circleAnim);
        // 设置延迟动画效果
        startDelayedAnimation(luckGoldsOneText, 0);
        startDelayedAnimation(luckGoldsTwoText, 100);
    }

    private void startDelayedAnimation(final View view, int i) {
        // Math.random() is in [0, 1), so x is an integer from 1 to 10. For example, 0.37 gives
        // 4.7, cast to 4, for a 400 ms delay.
        int x = (int) (Math.random() * 10 + 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation scaleAnim = createScaleAnimation();
                // One repeat in REVERSE mode grows the view to 1.2 and back once, 600 ms in total
                // at 300 ms per run.
                scaleAnim.setRepeatCount(1);
                scaleAnim.setDuration(300);
                view.startAnimation(scaleAnim);
            }
        }, x * 100);
    }

    /**
     * 缩放动画效果初始化
     */
    private Animation createScaleAnimation() {
        // Scales both axes from 1.0 to 1.2 around the view's own center (0.5 of its width and
        // height).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // In REVERSE mode the animation plays 1 + 300 runs of 1000 ms each, about five minutes of
        // pulsing, unless cleared.
        scaleAnimation.setRepeatCount(300);
        scaleAnimation.setDuration(1000);
        return scaleAnimation;
    }

    /**
     * 请求广告list
     */
    private void loadNativeAd(String placementId) {
        // Asks for up to five ads with 600×257 images; only the first one is ever shown.
        AdRequest request = new AdRequest.Builder().setCodeId(placementId)
                .setAutoPlay(true)
                .setImageSize(600, 257)
                .setAdCount(5)
                .setAdType(1)
                .build();
        adLoader.loadAd(request,
                new AdLoader.Callback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On error any ad shown earlier is removed, leaving the container empty.
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onSuccess(List<NativeAd> nativeAds) {
                        // An empty or null first result returns early and leaves the container's
                        // current content in place.
                        if (nativeAds == null || nativeAds.isEmpty() || nativeAds.get(0) == null) {
                            return;
                        }
                        View view = LayoutInflater.from(StepExchangeActivity.this)
                                .inflate(R.layout.native_ad_feed, adContainer, false);
                        if (view == null) {
                            return;
                        }

                        adContainer.removeAllViews();
                        adContainer.addView(view);

                        NativeAd nativeAd = nativeAds.get(0);
                        bindNativeAdView(view, nativeAd);
                    }
                });
    }

    /**
     * 绑定展示view
     */
    private void bindNativeAdView(View adView, NativeAd nativeAd) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(nativeAd.getTitle());
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(nativeAd.getDescription());
        ImageView dislike = adView.findViewById(R.id.img_native_dislike);
        bindDislike(nativeAd, dislike);

        // Only the first image of the list is considered; the others are ignored.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            AdImage image = (AdImage) nativeAd.getImageList().get(0);
            // The image is loaded only when image.isValid() is true for the first entry.
            if (image != null && image.isValid()) {
                ImageView imageView = adView.findViewById(R.id.iv_native_image);
                Glide.with(this).load(image.getUrl()).into(imageView);
            }
        }

        AdImage logo = nativeAd.getIconImage();
        if (logo != null && logo.isValid()) {
            new NativeAdHelper();
        }

        creativeButton = adView.findViewById(R.id.tv_native_creative);
        // Types 2 and 3 get a fixed "查看详情" label, 5 a call label, and 4 gets no text here because
        // downloadListener supplies it. Any other type hides the button and shows a toast.
        switch (nativeAd.getInteractionType()) {
            case 2:
            case 3:
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("查看详情");
                break;
            case 4: // 下载应用
                // Download ads are given this activity and the progress listener; the other types
                // get neither.
                nativeAd.setActivity(this);
                creativeButton.setVisibility(View.VISIBLE);
                nativeAd.setDownloadListener(downloadListener);
                break;
            case 5: // 拨打电话
                creativeButton.setVisibility(View.VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            default:
                creativeButton.setVisibility(View.GONE);
                ToastUtils.showToast(StepExchangeActivity.this, "交互类型异常");
                break;
        }

        // The whole ad view is registered as the click area and creativeButton as the creative
        // view, with the dislike image passed alongside.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(creativeButton);
        nativeAd.registerViewForInteraction((ViewGroup) adView,
                clickViewList, creativeViewList, dislike, new NativeAd.InteractionCallback() {
                    @Override
                    public void onAdClicked(View view, NativeAd nativeAd) {
                    }

                    @Override
                    public void onAdShow(View view, NativeAd nativeAd) {
                    }

                    @Override
                    public void onAdCreativeClick(NativeAd nativeAd) {
                    }
                });
    }

    /**
     * 不感兴趣按钮点击事件
     */
    private void bindDislike(NativeAd nativeAd, View dislikeView) {
        // When the ad offers no dislike object, the dislike image stays visible but its click does
        // nothing.
        AdDislike interaction = nativeAd.getDislike(StepExchangeActivity.this);
        if (interaction != null) {
            interaction.setCallback(new AdDislike.Callback() {
                @Override
                public void onSelected(int position, String value) {
                    // Picking any dislike option removes the ad from the screen.
                    adContainer.removeAllViews();
                }
            });
        }
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interaction != null) {
                    interaction.performClick();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two luck texts use this listener, so every click here is a luck claim.
        clickLuckGolds(view);
    }

    /**
     * 初始化兑换数据
     */
    private void loadExchangeData(final int total) {
        // A total of zero sends no request: the button gets the inactive background and text and
        // stays unclickable.
        if (total == 0) {
            circleButton.setBackgroundResource(R.drawable.shape_circle_red_1);
            circleButton.setText(R.string.step_change_goon);
            circleButton.setClickable(false);
            return;
        }
        ExchangeRequest request = new ExchangeRequest();
        request.fetchStepLevels(total, new ResponseCallback<StepExchangeModule>() {
            @Override
            public void onSuccess(final StepExchangeModule module) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because showExchangeData changes level texts and
                        // the circle button.
                        showExchangeData(module, total);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "网络异常");
                    }
                });
            }
        });
    }

    private void showExchangeData(StepExchangeModule module, int total) {
        int[] levelCoins = module.getData().getCoins();
        // Any array other than exactly five entries ends the method before the button is touched,
        // so the button keeps whatever state it had.
        if (levelCoins.length != 5) {
            return;
        }
        for (int i = 0; i < levelCoins.length; i++) {
            // Level i counts as reached once total is at least coinThresholds[i]. It shows as claimed
            // only when the server value for it is non-zero. Example: with total 3500, levels 0–2
            // are checked.
            if (total >= coinThresholds[i]) {
                // Assumes the first five children of levelLayout are TextViews in the same order
                // as coinThresholds.
                TextView textView = (TextView) levelLayout.getChildAt(i);
                if (levelCoins[i] != 0) {
                    textView.setText("已领取");
                }
            }
        }

        // The server's enable flag alone decides whether the circle button becomes active and
        // starts pulsing.
        if (module.getData().isEnable()) {
            circleButton.setText(R.string.step_change_golds_get);
            circleButton.setClickable(true);
            circleButton.setBackgroundResource(R.drawable.shape_circle_red_0);
            startCircleAnimation(); // 文字 缩放动画效果
        } else {
            circleButton.setBackgroundResource(R.drawable.shape_circle_red_1);
            circleButton.setText(R.string.step_change_goon);
            circleButton.setClickable(false);
            circleButton.clearAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatsReporter.reportStepExchangeEvent(2, fromSource);
    }

    /**
     * Maps a step total to a coin amount in bands: 1–999 gives 10, 1000–2999 gives 80, 3000–3999
     * gives 100, 4000–4999 gives 120 and 5000 or more gives 130. For example, 999 gives 10 and
     * 1000 gives 80; zero or negative totals give -1.
     */
    private int coinForSteps(int steps) {
        if (steps > 0 && steps < 1000) {
            return 10;
        } else if (steps >= 1000 && steps < 3000) {
            return 80;
        } else if (steps >= 3000 && steps < 4000) {
            return 100;
        } else if (steps >= 4000 && steps < 5000) {
            return 120;
        } else if (steps >= 5000) {
            return 130;
        }
        return -1;
    }
}
