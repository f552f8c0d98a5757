/*
 * Drives the invite-friends screen: the user's invite code with copy and share actions, the friend
 * count and gold total fetched from the server, a scrolling list of fixed messages, and a treasure
 * box that opens once every four hours. BoxPrefs holds the box state as the last open time.
 * refreshBoxState reads it on create and on every resume to choose the enabled or waiting look and
 * to run a one-second countdown. Opening goes tap, openBox, requestOpenBox, then a result dialog
 * whose button plays a rewarded video that leads to requestVideoReward. User actions and request
 * outcomes are reported through StatsReporter with a numeric event id and the from value.
 */
package com.selmetix.king.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.feng.base.bean.BaseResponse;
import com.feng.base.bean.FriendCountBean;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.BoxPrefs;
import unnamed.ClickGuard;
import unnamed.CoinAdDialog;
import unnamed.CountdownTimer;
import unnamed.ExchangeRequest;
import unnamed.MarqueeAdapter;
import unnamed.MoneyFormatter;
import unnamed.OpenBoxDialog;
import unnamed.ApiClient;
import unnamed.ResponseCallback;
import unnamed.RewardVideoListener;
import unnamed.RewardVideoLoader;
import unnamed.ShareTextBuilder;
import unnamed.StatsReporter;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class InvateFriendActivity extends BaseActivity {

    private TextView
            inviteCodeText,
            sendButton,
            boxTimeText,
            friendCountText,
            goldSumText;

    private SimpleMarqueeView marqueeView;
    private CountdownTimer countdownTimer;
    private ImageView
            boxImage;

    /**
     * Entry source from the "from" extra, or -1 when absent; it is passed to every
     * reportInviteEvent call.
     */
    private int from = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate);

        if(getIntent().hasExtra("from")){
            from = getIntent().getIntExtra("from", -1);
        }

        initViews();

        // Event id 1 marks the screen being opened.
        StatsReporter.reportInviteEvent(1, from);
    }

    private void initViews() {
        inviteCodeText = (TextView) findViewById(R.id.tv_ac_invate_code);
        sendButton = (TextView) findViewById(R.id.tv_ac_invate_send);

        // Any exception while reading the user's invite code is swallowed, leaving the code view
        // with its layout text.
        try {
            String inviteCode = UserManager.getUserInfo().getInviteCode();
            inviteCodeText.setText(inviteCode);
        } catch (Exception e) {
        }

        findViewById(R.id.iv_ac_invate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        friendCountText = (TextView) findViewById(R.id.tv_ac_invite_friend_count);
        goldSumText = (TextView) findViewById(R.id.tv_ac_invite_friend_gold_sum);

        marqueeView = (SimpleMarqueeView) findViewById(R.id.speak_ac_invate_text);
        initMarquee();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInviteCode();
            }
        });

        initBoxView();

        findViewById(R.id.tv_ac_invate_friend_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code view shows, so if reading the user info failed it
                // copies the layout text.
                ClipData clip = ClipData.newPlainText("Label", "" + inviteCodeText.getText().toString());
                cm.setPrimaryClip(clip);
                ToastUtils.showToast(InvateFriendActivity.this, "邀请码已复制到剪切板");
                // Event id 2 marks a copy of the code.
                StatsReporter.reportInviteEvent(2, from);
            }
        });

        loadFriendCount();
    }


    /**
     * Pulses between 85% and full size around the centre in 500 ms legs that reverse. A repeat
     * count of 300 means 301 legs, about 150 seconds, after which it stops.
     */
    private Animation createScaleAnimation(){
        Animation scaleAnimation = new ScaleAnimation(0.85f, 1f, 0.85f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(300);
        scaleAnimation.setDuration(500);

        return scaleAnimation;
    }

    /**
     * Swings between -20 and +20 degrees around the centre in 350 ms legs, 301 legs in all, about
     * 105 seconds.
     */
    private Animation createRotateAnimation(){
        Animation animation = new RotateAnimation(-20f, 20f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(350);
        return animation;
    }

    private void loadFriendCount() {
        ApiClient apiClient = new ApiClient();
        apiClient.getFriendCount(new ResponseCallback<FriendCountBean>() {
            @Override
            public void onSuccess(final FriendCountBean bean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bean leaves both views unchanged.
                        if(bean != null){
                            friendCountText.setText(String.valueOf(bean.getFriendCount()));
                            goldSumText.setText(MoneyFormatter.format(bean.getInviteGoldsSum()));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server message is shown as received.
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                });
            }
        });

    }

    private void initBoxView() {
        boxImage = (ImageView) findViewById(R.id.iv_ac_invate_open_box_img);
        boxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on tap so repeat taps don't send a second request. The fast-click,
                // rejected-window, refused and network-failure paths re-enable it.
                boxImage.setClickable(false);
                openBox();
            }
        });

        boxTimeText = (TextView) findViewById(R.id.tv_ac_invate_open_box_time);

        refreshBoxState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here brings the pulse back after showOpenBoxDialog cleared it or a finite run
        // ended.
        sendButton.startAnimation(createScaleAnimation());
        refreshBoxState();
    }

    // The box can be opened again four hours after it was last opened
    private void refreshBoxState() {
        // The box view is made clickable on every call, including the waiting branch, where
        // openBox's own time check turns a tap away with a toast.
        boxImage.setClickable(true);

        long lastTime = BoxPrefs.getLastOpenBoxTime();

        // The window is 1000*60*60*4 = 14,400,000 ms, which fits in an int.
        if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 4) {
            boxImage.setClickable(true);
            boxImage.setImageResource(R.mipmap.icon_vitality_timeline_landlord_able);
            boxTimeText.setBackgroundResource(R.drawable.shape_dialog_wheel_get_bg);
            boxImage.startAnimation(createRotateAnimation());
        } else {
            boxImage.clearAnimation();
            boxImage.setImageResource(R.mipmap.icon_vitality_timeline_landlord_unable);
            boxTimeText.setBackgroundResource(R.drawable.shape_text_gray_bg);

            // The timer is built and given its listeners once. Later calls in the waiting state
            // only reset its remaining time and restart it.
            if(countdownTimer == null){
                countdownTimer = CountdownTimer.create();
                countdownTimer.setInterval(1000);
                // Remaining time is the end of the window minus now. A box opened one hour ago
                // gives 10,800,000 ms, which the tick listener shows as 03:00:00.
                countdownTimer.setMillisInFuture(lastTime + 1000 * 60 * 60 * 4 - System.currentTimeMillis());
                countdownTimer.setOnFinishListener(new CountdownTimer.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // onFinish restores the enabled look and clickability but not the
                        // rotation, which refreshBoxState starts on the next resume.
                        try {
                            boxImage.setClickable(true);
                            boxImage.setImageResource(R.mipmap.icon_vitality_timeline_landlord_able);
                            boxTimeText.setBackgroundResource(R.drawable.shape_dialog_wheel_get_bg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                countdownTimer.setOnTickListener(new CountdownTimer.OnTickListener() {
                    @Override
                    public void onTick(long milliseconds) {
                        try {
                            // Ticks carry the remaining milliseconds and dividing by 1000
                            // truncates, so 1,999 ms shows as 00:00:01.
                            boxTimeText.setText(formatCountdown((int) (milliseconds / 1000)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                countdownTimer.start();
            }
            else{
                // On a resume during the wait, the running timer jumps to the current remaining
                // time instead of counting on from its old value.
                countdownTimer.setMillisInFuture(lastTime + 1000 * 60 * 60 * 4 - System.currentTimeMillis());
                countdownTimer.start();
            }
        }
    }

    private void openBox() {
        // A fast repeat tap is dropped, but the view is made clickable again because the tap
        // listener disabled it.
        if(ClickGuard.isFastClick() == true){
            boxImage.setClickable(true);
            return;
        }

        // Event id 4 is sent before the time check, so refused taps are counted too.
        StatsReporter.reportInviteEvent(4, from);

        long lastTime = BoxPrefs.getLastOpenBoxTime();
        // Anything strictly under four hours since the last open is refused here and the view
        // re-enabled.
        if (System.currentTimeMillis() - lastTime < 1000 * 60 * 60 * 4) {
            ToastUtils.showToast(getApplicationContext(), "宝箱还没有刷新哦，去邀请好友赚金币吧～");
            boxImage.setClickable(true);
        } else {
            // 13 is the amount passed to credit together with the value 10, and the same number is
            // shown in the result dialog.
            final int num = 13;

            requestOpenBox(num);
        }
    }

    private void requestOpenBox(final int num){
        ExchangeRequest request = new ExchangeRequest();
        // The callback may run off the UI thread: events 6 and 5 are reported directly, while
        // every view change goes through runOnUiThread.
        request.credit(num, 10, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(final BaseResponse response) {
                StatsReporter.reportInviteEvent(6, from);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The open time is saved only when the server reports success, so a
                        // refused or failed request leaves the box openable. refreshBoxState then
                        // switches to the waiting look and starts the countdown.
                        if(response != null && response.isRet() == true){
                            BoxPrefs.saveOpenBoxTime();
                            refreshBoxState();
                            showOpenBoxDialog(num);
                        }
                        else{
                            boxImage.setClickable(true);
                            ToastUtils.showToast(getApplicationContext(), "宝箱开启失败，稍后再试试吧");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                StatsReporter.reportInviteEvent(5, from);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boxImage.setClickable(true);
                        ToastUtils.showToast(getApplicationContext(), "开启失败，请检查网络连接");
                    }
                });
            }
        });
    }

    /**
     * Shows the box result with the granted amount and two ways out: watch a rewarded video for a
     * further credit, or close and resume the send-button pulse.
     */
    private void showOpenBoxDialog(final int num){
        final OpenBoxDialog openBoxDialog = new OpenBoxDialog(this);

        openBoxDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is set on the shared loader before showAd so that the reward
                // reaches this dialog. The dialog is dismissed only on reward; onClicked leaves it
                // open.
                RewardVideoLoader.getInstance().setCallback(new RewardVideoListener() {
                    @Override
                    public void onRewarded() {
                        openBoxDialog.dismiss();
                        requestVideoReward();
                    }

                    @Override
                    public void onClicked() {

                    }
                });
                RewardVideoLoader.getInstance().showAd(InvateFriendActivity.this);
            }
        });

        openBoxDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBoxDialog.dismiss();
                sendButton.startAnimation(createScaleAnimation());
            }
        });

        // An exception from any of these steps is printed and swallowed; if it happens before
        // show, no dialog appears even though the open time is already saved.
        try {
            AdManager.getInstance(this).load(1);
            openBoxDialog.setNum(num);
            openBoxDialog.show();
            // The send pulse stops while the dialog is up, and the close button starts it again.
            sendButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the rewarded-video callback, after the result dialog is dismissed.
     */
    private void requestVideoReward() {
        // 300 is both the request value and the coin count displayed. The dialog appears only
        // when the response grants it.
        final int coins = 300;
        ExchangeRequest request = new ExchangeRequest();
        // The second credit argument here is 15, against 10 for the box itself.
        request.credit(coins, 15, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse == null || !baseResponse.isRet()) {
                    // A null or refused response goes through onFailure with code -1, so the user
                    // sees the same network toast as for a failed request.
                    onFailure(-1, null);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is skipped once the screen is finishing, since a dialog needs
                        // a live window.
                        if (isFinishing()) {
                            return;
                        }
                        CoinAdDialog dialog = new CoinAdDialog(InvateFriendActivity.this);
                        dialog.setAdTitle("宝箱看视频奖励");
                        dialog.setCoinNum(coins);//金币数
                        dialog.setAdId("YOUR_OPEN_BOX_AD_ID");
                        dialog.show();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(InvateFriendActivity.this, "哎呀，网络似乎出了点问题");
                    }
                });
            }
        });


    }

    /**
     * Reports event 3, builds share text from a fixed app name, the user's code and the value "3",
     * and copies it to the clipboard. It then launches a fixed external package, or shows a
     * not-installed toast when that package has no launch intent. The copied toast shows either
     * way, and any exception silently skips the remaining steps.
     */
    private void shareInviteCode() {
        try {
            StatsReporter.reportInviteEvent(3, from);
            String code = UserManager.getUserInfo().getInviteCode();
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String name = "走走赚";
            String content = ShareTextBuilder.build(name, code, "3");

            ClipData clip = ClipData.newPlainText("Label", content);
            cm.setPrimaryClip(clip);
            Intent intentWx = this.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (null == intentWx) {
                ToastUtils.showToast(getApplicationContext(), "未安装微信");
            } else {
                startActivity(intentWx);
            }
            ToastUtils.showToastWithDuration(getApplicationContext(), "已成功复制到剪切板", android.widget.Toast.LENGTH_LONG);
        } catch (Exception e) {
        }
    }

    /**
     * The messages are hard-coded; MarqueeAdapter turns them into rows for the marquee, which
     * starts flipping at once.
     */
    private void initMarquee() {
        List<String> content = new ArrayList<>();
        content.add("189****0077邀请了231位好友，将收获313.21元 ");
        content.add("151****2203邀请了11位好友，将收获25元 ");
        content.add("136****7621邀请了3位好友，将收获5.34元 ");
        content.add("151****2203邀请了167位好友，将收获259.02元 ");
        content.add("152****5903邀请了5位好友，将收获6.75元 ");
        content.add("186****2289邀请了52位好友，将收获79.82元 ");
        content.add("136****3331邀请了39位好友，将收获54.37元 ");
        MarqueeAdapter<String> marqueeAdapter = new MarqueeAdapter(this);
        marqueeAdapter.setData(content);
        marqueeView.setMarqueeFactory(marqueeAdapter);
        marqueeView.startFlipping();
    }

    /**
     * Splits whole seconds into hours, minutes and seconds and pads each to two digits, so 3725
     * gives 1, 2 and 5, shown as 01:02:05. Hours are not capped, so 360000 seconds prints
     * 100:00:00.
     */
    public static String formatCountdown(int seconds) {
        int hour = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int second = (seconds % 3600) % 60;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(hour < 10 ? "0" + hour : hour);
        stringBuilder.append(":");
        stringBuilder.append(min < 10 ? "0" + min : min);
        stringBuilder.append(":");
        stringBuilder.append(second < 10 ? "0" + second : second);

        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its callbacks from touching views after destruction; any
        // exception during teardown is ignored.
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            sendButton.clearAnimation();
            boxImage.clearAnimation();
        } catch (Exception e) {
        }
    }
}
