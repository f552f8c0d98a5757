/*
 * Keeps one reward-video ad for a second slot, and this is the loader that OpenBoxDialog preloads.
 * loadAd requests an ad that asks for a reward amount of 3, reports load, playback and download
 * stages to AdStats, and stores the ad for showAd. The callback hears about clicks and finished
 * videos, and a finished video starts the next load with the captured context. Load failures and
 * download progress are only reported, and installation is the one event that shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class RewardVideoLoader {
    /**
     * Null until a load succeeds. Each later load replaces it, and showing does not clear it.
     */
    private RewardVideoAd rewardAd;
    private boolean downloading = false;
    /**
     * A single shared listener that setCallback replaces. While it is null, events are only
     * reported.
     */
    private RewardVideoListener callback;
    private String slotId = "YOUR_SLOT_ID_2";
    private AdLoader adLoader;

    /**
     * The first call builds the instance through the holder class, which requires
     * AdSdkInitializer.init to have run already.
     */
    public static RewardVideoLoader getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static RewardVideoLoader instance = new RewardVideoLoader();
    }

    /**
     * A missing SDK init makes getAdManager throw here, which leaves the holder class unusable for
     * all later getInstance calls.
     */
    private RewardVideoLoader() {
        Context context = ContextHolder.getContext();
        AdManager adManager = AdSdkInitializer.getAdManager();
        adManager.requestPermissionIfNecessary(context);
        adLoader = adManager.createAdLoader(context);
    }

    /**
     * Returns false until some load has succeeded, so the caller can react when no ad is ready.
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
     * The given context is captured by the listeners for the reload after a finished video and for
     * the install toast.
     */
    public void loadAd(Context context) {
        downloading = false;
        AdStats.report(slotId, 1);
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
                // Failures are only reported, with no toast. rewardAd keeps whatever ad an earlier
                // load stored.
                AdStats.report(slotId, 2);
            }

            @Override
            public void onVideoCached() {
                AdStats.report(slotId, 12);
            }

            @Override
            public void onAdLoaded(RewardVideoAd ad) {
                // Replaces any earlier ad and attaches both listeners before it can be shown.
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
                        // Rapid repeat clicks return early, so they reach neither the stats nor
                        // the callback.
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
                        // The reward is delivered first, then a new load is requested so that
                        // another ad is ready for the next showAd.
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
                        // Raised on the first active event. Together with onIdle and loadAd it
                        // tracks whether a download is running.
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
                        // Idle marks the download as no longer running.
                        AdStats.report(slotId, 11);
                        downloading = false;
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        AdStats.report(slotId, 8);
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        AdStats.report(slotId, 9);
                        // Installation is the only download stage this loader shows to the user.
                        ToastUtils.showToastWithDuration(context, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
                    }
                });
            }
        });

    }


}
