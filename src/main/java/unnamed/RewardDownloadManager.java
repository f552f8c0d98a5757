/*
 * Keeps one reward-video ad for its own slot. loadAd requests an ad and reports each stage of
 * loading, playback and app download to AdStats, and showAd plays the last loaded ad. The listener
 * given to setCallback hears about clicks and finished videos, and a finished video starts the
 * next load with the same context. Download events also show long toasts, and the downloading flag
 * keeps the start toast to once per load or idle period.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class RewardDownloadManager {
    /**
     * Null until the first successful load. Each later load replaces it, and it is never cleared
     * after showing.
     */
    private RewardVideoAd rewardAd;
    /**
     * Guards the download-start toast. It is set on the first active event and cleared by loadAd
     * and onIdle.
     */
    private boolean downloading = false;
    /**
     * One listener shared by every load. setCallback replaces it, and while it is null, clicks and
     * rewards are only reported.
     */
    private RewardVideoListener callback;
    private String slotId = "YOUR_SLOT_ID_3";
    private AdLoader adLoader;

    /**
     * Lazy holder: the instance, and the SDK calls in its constructor, are created on the first
     * getInstance call, under the JVM's class-initialization lock.
     */
    public static RewardDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static RewardDownloadManager instance = new RewardDownloadManager();
    }

    /**
     * If the SDK is not initialized, getAdManager throws here. The holder class then fails to
     * initialize, and every later getInstance call fails as well.
     */
    private RewardDownloadManager() {
        Context context = ContextHolder.getContext();
        AdManager adManager = AdSdkInitializer.getAdManager();
        adManager.requestPermissionIfNecessary(context);
        adLoader = adManager.createAdLoader(context);
    }

    /**
     * Returns false while no ad has loaded. True only means show was called on the stored ad.
     */
    public boolean showAd(Activity context) {
        if (rewardAd != null) {
            rewardAd.show(context);
            return true;
        }
        return false;
    }

    public void setCallback(RewardVideoListener callback) {
        this.callback = callback;
    }

    /**
     * Each call starts a fresh request. The given context is captured by every listener below and
     * used for toasts and for the follow-up load.
     */
    public void loadAd(Context context) {
        downloading = false;
        // Each report pairs this slot with a stage code, and the same codes are used by the other
        // reward loaders.
        AdStats.report(slotId, 1);
        AdRequest adRequest = new AdRequest.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setImageSize(1080, 1920)//期望View尺寸
                .setRewardName("金币") //奖励名称
                .setRewardAmount(1) //奖励数量
                .setUserId("user123") //用户身份标识
                .setMediaExtra("media_extra") //自定义参数
                .setOrientation(1)
                .build();

        adLoader.loadRewardVideoAd(adRequest, new AdLoader.Listener() {
            @Override
            public void onError(int code, String message) {
                AdStats.report(slotId, 2);
                // Unlike the other loaders, this one shows load failures to the user as a toast
                // with the SDK's message.
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onVideoCached() {
                AdStats.report(slotId, 12);
            }

            @Override
            public void onAdLoaded(RewardVideoAd ad) {
                // A newer ad drops the previous one. Listeners are attached before it can be
                // shown.
                rewardAd = ad;
                rewardAd.setInteractionListener(new RewardVideoAd.InteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdStats.report(slotId, 5);
                    }

                    @Override
                    public void onAdClose() {
                        AdStats.report(slotId, 7);
                    }

                    @Override
                    public void onAdClick() {
                        // Clicks that come too quickly are skipped before reporting, so neither
                        // the stats nor the callback see them.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        AdStats.report(slotId, 13);
                        if (callback != null) {
                            callback.onClicked();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        AdStats.report(slotId, 14);
                        if (callback != null) {
                            callback.onRewarded();
                        }
                        // The reward callback runs first, then a new load starts, so the next
                        // showAd has a fresh ad.
                        loadAd(context);
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdStats.report(slotId, 15);
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }

                    @Override
                    public void onVideoError() {

                    }
                });
                rewardAd.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {
                        // Only the first active event after a reset shows the toast, so later
                        // progress events stay silent.
                        if (!downloading) {
                            ToastUtils.showToastWithDuration(context, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
                            downloading = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {
                        ToastUtils.showToastWithDuration(context, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {
                        ToastUtils.showToastWithDuration(context, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
                        AdStats.report(slotId, 10);
                    }

                    @Override
                    public void onIdle() {
                        AdStats.report(slotId, 11);
                        // Clearing the flag lets the next download show its start toast again.
                        downloading = false;
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        ToastUtils.showToastWithDuration(context, "下载完成，点击下载区域重新下载", Toast.LENGTH_LONG);
                        AdStats.report(slotId, 8);
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        AdStats.report(slotId, 9);
                        ToastUtils.showToastWithDuration(context, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
                    }
                });
            }
        });

    }


}
