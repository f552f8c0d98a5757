/*
 * Opens the task screen's destinations from an Activity, reporting a numeric stat code for most
 * before navigating. openAdvance sends users who are not logged in to phone login with request
 * code 201901, like MeNavigator. showCoinAd credits task 38 with type 7 and, on success, shows a
 * CoinAdDialog on the UI thread with that id as the coin count.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.feng.base.bean.BaseResponse;
import com.selmetix.king.activity.AdvanceActivity;
import com.selmetix.king.activity.InputInvateCodeActivity;
import com.selmetix.king.activity.InputPhoneActivity;
import com.selmetix.king.activity.InvateFriendActivity;
import com.selmetix.king.activity.NewsActivity;
import com.selmetix.king.activity.StepExchangeActivity;
import com.selmetix.king.activity.WheelSurfActivity;
import com.selmetix.king.h5.KingWebViewActivity;

/**
 * 任务界面的业务逻辑
 */

public class TaskNavigator {

    private final Activity activity;

    public TaskNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stat codes used here: 1 wheel, 11 invite code, 3 advance, 5 step exchange, 7 web page, 9 web
     * page from home, 8 bottom web page. openNews and openInviteFriend report none.
     */
    public void openWheelSurf() {
        StatsReporter.report(1);
        WheelSurfActivity.start(activity, 2);
    }

    public void openInviteCodeInput() {
        StatsReporter.report(11);
        Intent intent = new Intent(activity, InputInvateCodeActivity.class);
        activity.startActivity(intent);
    }

    public void openAdvance() {
        StatsReporter.report(3);

        if (UserManager.isLoggedIn()) {
            Intent intent = new Intent(activity, AdvanceActivity.class);
            // "from" 2 marks this entry point; MeNavigator passes 1.
            intent.putExtra("from", 2);
            activity.startActivity(intent);
        } else {
            //用户未登陆，要先登录
            InputPhoneActivity.start(activity, 201901);
        }
    }

    public void openNews() {
        Intent intent = new Intent(activity, NewsActivity.class);
        activity.startActivity(intent);
    }

    public void openInviteFriend() {
        Intent intent = new Intent(activity, InvateFriendActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The parameter shadows the activity field, so the dialog is built on the Activity passed in.
     */
    public void showCoinAd(Activity activity) {
        final int taskId = getShowTaskId();

        ExchangeRequest requester = new ExchangeRequest();
        requester.credit(taskId, 7, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse data) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        CoinAdDialog dialog = new CoinAdDialog(activity);
                        dialog.setAdId("915386244");
                        dialog.setCoinNum(taskId);
                        dialog.show();
                    }
                });

            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    public void openStepExchange() {
        StatsReporter.report(5);
        Intent intent = new Intent(activity, StepExchangeActivity.class);
        intent.putExtra("from", 2);
        activity.startActivity(intent);
    }

    public void openWebPage() {
        StatsReporter.report(7);
        // The cast makes this call resolve with a Context argument, while openWebPageFromHome
        // passes the Activity type.
        KingWebViewActivity.start((Context) activity);
    }

    public void openWebPageFromHome() {
        StatsReporter.report(9);
        KingWebViewActivity.start(activity);
    }

    public void openWebPageBottom() {
        StatsReporter.report(8);
        KingWebViewActivity.startBottom(activity);
    }


    /**
     * Returns a fixed 38, used as both the credited task id and the displayed coin count.
     */
    private int getShowTaskId() {
        return 38;
    }
}
