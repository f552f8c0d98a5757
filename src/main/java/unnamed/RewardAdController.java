/*
 * Runs the reward-video flow and the wheel reward. preloadAd must run first so that
 * showCoinAdIfReady finds a loaded video. A reward credits task 100 with type 8 and then shows a
 * CoinAdDialog. showWheelWinDialog credits 50 with type 9 and then shows a WheelWinDialog. Both
 * dialogs are created inside runOnUiThread, so they are built on the UI thread whichever thread
 * the callback arrives on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.feng.base.bean.BaseResponse;
import com.selmetix.ad.InsertCardActivity;
import com.selmetix.king.activity.WheelSurfActivity;

public class RewardAdController {
    public RewardAdOwner owner;

    public RewardAdController(RewardAdOwner owner){
        this.owner = owner;
    }

    // 1. 预加载
    public void preloadAd(Context context){
        RewardDownloadManager.getInstance().loadAd(context);
    }

    // 2. 加载并显示视频广告
    public void showCoinAdIfReady(final Activity activity) {

        // If no video is ready, showAd returns false and a toast appears instead. The callback is
        // set only after a successful show.
        if (RewardDownloadManager.getInstance().showAd(activity)) {

            RewardDownloadManager.getInstance().setCallback(new RewardVideoListener() {

                @Override
                public void onRewarded() {

                    // The reward is credited by showCoinAd, which starts with the server request.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showCoinAd(activity);

                        }
                    });
                }

                @Override
                public void onClicked() {

                }
            });

        } else {
            ToastUtils.showToast(activity, "资源加载中");
        }
    }

    /**
     * 广告奖励处理，成功后显示金币弹窗
     */
    public void showCoinAd(Activity activity) {
        // 100 is both the credited task id and the coin count shown in the dialog.
        final int taskId = 100;

        ExchangeRequest requester = new ExchangeRequest();
        requester.credit(taskId, 8, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse data) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        CoinAdDialog dialog = new CoinAdDialog(activity);
                        dialog.setCoinNum(taskId);
                        dialog.setAdId("915386915");
                        dialog.show();
                    }
                });

            }

            // On failure, no dialog appears and nothing is reported.
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    public void openInsertCardActivity(WheelSurfActivity activity) {
        activity.startActivity(new Intent(activity, InsertCardActivity.class));
    }

    // 领取奖励后显示中奖弹窗
    public void showWheelWinDialog(WheelSurfActivity activity) {

        ExchangeRequest requester = new ExchangeRequest();
        // The 50 passed here matches the coin count shown in the dialog below.
        requester.credit(50, 9, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WheelWinDialog dialog = new WheelWinDialog(activity);
                        dialog.setCoinNum(50);
                        dialog.setConfig(new DialogConfig());
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }

}
