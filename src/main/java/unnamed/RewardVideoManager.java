/*
 * Keeps one reward-video ad for a third slot. loadAd requests an ad, reports every load, playback
 * and download stage to AdStats, and stores the result for showAd. The callback hears about clicks
 * and finished videos, and each finished video triggers the next load. Download stages are only
 * reported, except installation, which shows a short toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class RewardVideoManager {
    /**
     * Null until a load succeeds, then replaced by each newer ad and kept after showing.
     */
    private RewardVideoAd rewardAd;
    private boolean downloading = false;
    /**
     * Shared by all loads. setCallback overwrites it, and with no callback, events are only
     * reported.
     */
    private RewardVideoListener callback;
    private String slotId = "YOUR_SLOT_ID_1";
    private AdLoader adLoader;

    /**
     * The instance is built by the holder class on first use, which needs the ad SDK initialized
     * beforehand.
     */
    public static RewardVideoManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static RewardVideoManager instance = new RewardVideoManager();
    }

    /**
     * Throws through getAdManager when the SDK is not initialized. The holder class then stays
     * failed for every later getInstance call.
     */
    private RewardVideoManager() {
        Context context = ContextHolder.getContext();
        AdManager adManager = AdSdkInitializer.getAdManager();
        adManager.requestPermissionIfNecessary(context);
        adLoader = adManager.createAdLoader(context);
    }

    /**
     * Returns false when no ad has loaded yet. True means show was called on the stored ad.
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
     * The listeners below keep context's application context, not an Activity, for as long as the
     * ad lives. The reload in onVideoComplete and the install toast both use it.
     */
    public void loadAd(Context context) {
        // This runs before anything else, so a null context throws here before any stats are
        // reported.
        final Context appContext = context.getApplicationContext();
        AdStats.report(slotId, 1);
        downloading = false;
        AdRequest adRequest = new AdRequest.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setImageSize(1080, 1920)//期望View尺寸
                .setRewardName("金币") //奖励名称
                .setRewardAmount(3) //奖励数量
                .setUserId("user123") //用户身份标识
                .setMediaExtra("media_extra") //自定义参数
                .setOrientation(1)
                .build();

        adLoader.loadRewardVideoAd(adRequest, new AdLoader.Listener() {
            @Override
            public void onError(int code, String message) {
                // Failures are only counted, and any earlier ad stays in rewardAd.
                AdStats.report(slotId, 2);
            }

            @Override
            public void onVideoCached() {
                AdStats.report(slotId, 12);
            }

            @Override
            public void onAdLoaded(RewardVideoAd ad) {
                // The new ad replaces the old one, and both listeners are attached before it can
                // be shown.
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
                        // Quick repeat clicks are dropped before reporting or calling the
                        // callback.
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
                        // The reward is delivered before this reload, so the callback always runs
                        // first and the next ad loads afterwards.
                        loadAd(appContext);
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
                        // Marks a download as running on the first active event. onIdle and loadAd
                        // clear it.
                        if (!downloading) {
                            downloading = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {
                        AdStats.report(slotId, 10);
                    }

                    @Override
                    public void onIdle() {
                        downloading = false;
                        AdStats.report(slotId, 11);
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        AdStats.report(slotId, 8);
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        AdStats.report(slotId, 9);
                        // Uses the short-duration toast, unlike the long toasts in the other
                        // loaders.
                        ToastUtils.showToast(appContext, "安装完成，点击下载区域打开");
                    }
                });
            }
        });
    }
}
