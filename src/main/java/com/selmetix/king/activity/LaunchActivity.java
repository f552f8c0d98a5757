/*
 * Shows the launch screen and moves on to KingActivity, either when a splash ad is done or through
 * a two-second fallback. onCreate queues fallback message 1 on timeoutHandler, which comes back to
 * onMessage. It loads the ad through AdLoader only when the "ad" setting is true. The ad callbacks
 * set adFinished so the fallback stands down once the loader has answered. Every exit goes through
 * jumpToMain, which ignores repeat calls once the activity is finishing, and onStop plus onResume
 * send the user on if they leave and come back.
 */
package com.selmetix.king.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.selmetix.king.R;

import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.AdRequest;
import unnamed.AdSdkInitializer;
import unnamed.AdStats;
import unnamed.AppConfig;
import unnamed.SettingsManager;
import unnamed.SplashAd;
import unnamed.StatusBarHelper;
import unnamed.ToastUtils;
import unnamed.WeakHandler;

public class LaunchActivity extends BaseActivity implements WeakHandler.MessageCallback {

    private AdLoader adLoader;
    private FrameLayout splashContainer;
    /**
     * Set in onStop and never cleared; onResume reads it to tell a return after leaving from the
     * first start.
     */
    private boolean stopped;
    /**
     * True once the loader has answered with an error, a timeout or a loaded ad; onMessage skips
     * the fallback jump when it is set.
     */
    private boolean adFinished;
    /**
     * Hands delayed messages back to onMessage, with this activity as its MessageCallback.
     */
    private final WeakHandler timeoutHandler = new WeakHandler(this);
    private Handler handler = new Handler();

    private String adPlaceId = "815386436";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this, false, true, true);
        setContentView(R.layout.activity_launch);
        splashContainer = findViewById(R.id.splash_container);

        AdManager adManager = AdSdkInitializer.getAdManager();
        adLoader = adManager.createAdLoader(this);

        // 在onCreate中启动一个定时函数，2秒后判断是否广告完成，如果广告没有完成，则直接跳转。
        timeoutHandler.sendEmptyMessageDelayed(1, 2000);

        // With the setting missing or false no ad is requested, so the only way out is the
        // fallback after 2000 ms, when adFinished is still false.
        boolean shouldLoadAd = SettingsManager.getInstance().getBoolean("ad", false);
        if (shouldLoadAd) {
            // 加载开屏广告
            loadSplashAd();
        }

        StatService.start(this);
        StatService.setAppChannel(this, AppConfig.getChannel(), true);
    }

    @Override
    protected void onResume() {
        // The first onResume sees stopped false and does nothing; after any onStop, coming back
        // cancels the queued fallback and goes straight on, so the user does not return to the
        // splash.
        if (stopped) {
            timeoutHandler.removeCallbacksAndMessages(null);
            jumpToMain();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private void loadSplashAd() {
        // 记录开屏广告请求
        AdStats.report(adPlaceId, 1);
        // The last argument given to load below, 2000, is the same as the fallback delay in
        // onCreate.
        AdRequest request = new AdRequest.Builder()
                .setCodeId(adPlaceId)
                .setSupportDeepLink(true)
                .setImageSize(1080, 1920).build();
        adLoader.load(request, new AdLoader.SplashAdListener() {

            @Override
            @MainThread
            public void onError(int code, String message) {
                AdStats.report(adPlaceId, 2);
                Log.d("SplashActivity", message);
                // onError and onTimeout leave the fallback message queued; it still arrives, but
                // onMessage ignores it because adFinished is set, and jumpToMain's isFinishing
                // check would stop a second exit anyway.
                adFinished = true;
                showToast(message);
                jumpToMain();
            }

            @Override
            @MainThread
            public void onTimeout() {
                AdStats.report(adPlaceId, 16);
                adFinished = true;
                showToast("开屏广告加载超时");
                jumpToMain();
            }

            @Override
            @MainThread
            public void onAdLoaded(SplashAd ad) {
                AdStats.report(adPlaceId, 4);
                Log.d("SplashActivity", "开屏广告请求成功");
                adFinished = true;

                // adFinished alone already stops the fallback jump; removing the message as well
                // keeps it from firing at all while the ad is on screen.
                timeoutHandler.removeCallbacksAndMessages(null);
                // A null ad is handled like a failure: leave without showing anything.
                if (ad == null) {
                    jumpToMain();
                    return;
                }
                View adView = ad.getAdView();
                // The ad view replaces whatever the container held.
                splashContainer.removeAllViews();
                splashContainer.addView(adView);

                // Only skip and time-over leave the screen; click and show just record stats, and
                // leaving after the user switches away is covered by onStop and onResume.
                ad.setInteractionListener(new SplashAd.SplashAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("SplashActivity", "onAdClicked");
                        AdStats.report(adPlaceId, 6);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("SplashActivity", "onAdShow");
                        AdStats.report(adPlaceId, 5);
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("SplashActivity", "onAdSkip");
                        // 用户主动关闭当前开屏广告
                        AdStats.report(adPlaceId, 17);
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        AdStats.report(adPlaceId, 18);
                        Log.d("SplashActivity", "onAdTimeOver");
                        jumpToMain();
                    }
                });
            }
        }, 2000);
    }

    private void jumpToMain() {
        // The fallback and a late ad result can both get here; only the first one leaves.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, KingActivity.class));
        splashContainer.removeAllViews();
        finish();
        // Called right after startActivity and finish, it swaps the default transition for a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1 is ever sent here, and it leads to a jump only while no ad answer has
        // arrived.
        if (msg.what == 1 && !adFinished) {
            // 2秒后广告没有出来，直接进入主页
            showToast("广告已超时，跳到主页面");
            jumpToMain();
        }
    }
}
