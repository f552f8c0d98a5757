/*
 * Runs an eight-segment spin wheel limited by a remaining-spin count in BoxPrefs, plus four
 * treasure boxes unlocked by spins. rotateBefore picks a random segment and starts the rotation;
 * rotateEnd re-enables spinning and passes the segment to handleSpinResult. That method spends one
 * stored spin, counts the draw and opens either the win dialog through RewardAdController or the
 * no-win dialog. The per-instance drawCount gates the boxes at 5, 20, 40 and 60 draws, and
 * claimBoxReward credits a box's coins through ExchangeRequest under the claiming flag. A marquee
 * of fixed notices flips while the screen is started.
 */
package com.selmetix.king.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cretin.www.wheelsruflibrary.view.WheelSurfView;
import com.feng.base.bean.BaseResponse;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.selmetix.king.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.BoxPrefs;
import unnamed.ClickGuard;
import unnamed.CoinAdDialog;
import unnamed.ExchangeRequest;
import unnamed.MarqueeAdapter;
import unnamed.DialogConfig;
import unnamed.ResponseCallback;
import unnamed.RewardAdController;
import unnamed.StatsReporter;
import unnamed.ToastUtils;
import unnamed.RewardAdOwner;
import unnamed.WheelNoWinDialog;
import unnamed.WheelRotateListener;

/**
 * Passes itself to RewardAdController both at construction and for preloading, then as the host
 * activity of its dialogs.
 */
public class WheelSurfActivity extends BaseActivity implements View.OnClickListener,
        RewardAdOwner {

    /**
     * Unlike the step screen, this stays 0 when no "from" extra is present, because only the
     * hasExtra branch applies the -1 default.
     */
    private int fromSource;
    private SimpleMarqueeView<String> marqueeView; // 跑马灯
    private WheelSurfView wheelView;
    private TextView remainingCountText;
    private TextView box1Text;
    private TextView box2Text;
    private TextView box3Text;
    private TextView box4Text;

    /**
     * Kept only in memory, so each new instance of the screen starts with all four boxes
     * unclaimed.
     */
    private boolean box1Claimed;
    private boolean box2Claimed;
    private boolean box3Claimed;
    private boolean box4Claimed;
    /** Set while a box claim waits for its answer, so a second tap sends no second claim. */
    private boolean claiming;

    /**
     * These three arrays, the eight icons and the count in setCount(8) must all describe the same
     * eight segments in the same order.
     */
    Integer[] wheelColors = {
            Color.parseColor("#fbc6a9"), Color.parseColor("#ffdecc"),
            Color.parseColor("#fbc6a9"), Color.parseColor("#ffdecc"),
            Color.parseColor("#fbc6a9"), Color.parseColor("#ffdecc"),
            Color.parseColor("#fbc6a9"), Color.parseColor("#ffdecc")
    };
    String[] wheelTexts = {
            "", "", "", "", "", "", "", ""
    };
    /**
     * Index is segment number minus one. The true entries sit at indexes 0, 2, 4 and 6, the same
     * positions that get the ico_jinbi icon in initWheel, so segments 1, 3, 5 and 7 win.
     */
    boolean[] wheelWins = {
            true, false, true, false,
            true, false, true, false
    };

    private RewardAdController prizeHelper;
    /**
     * Counts finished spins in this instance only; it is set to 0 in onCreate and onDestroy and
     * compared against the box thresholds.
     */
    private int drawCount; // 抽奖次数
    private boolean canSpin = true; // 防止动画播放中再次点击抽奖

    /**
     * Callers should open the screen through this so the "from" extra used for statistics is set.
     */
    public static void start(Activity activity, int from) {
        Intent starter = new Intent(activity, WheelSurfActivity.class);
        starter.putExtra("from", from);
        activity.startActivity(starter);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_surf);
        prizeHelper = new RewardAdController(this); // 预加载广告
        // Preloaded in onCreate so an ad can be ready by the first spin result.
        prizeHelper.preloadAd(this);
        drawCount = 0;
        initViews();
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getIntExtra("from", -1);
        }
        StatsReporter.reportWheelEvent(6, fromSource, -1);
    }

    private void initViews() {
        remainingCountText = findViewById(R.id.tv_ac_wheel_surf_count_less);
        // The "" + concatenation matters: setText with a bare int would treat the count as a
        // string resource id.
        remainingCountText.setText("" + BoxPrefs.getRemainingWheelCount());
        box1Text = findViewById(R.id.tv_ac_wheel_surf_box1);
        box2Text = findViewById(R.id.tv_ac_wheel_surf_box2);
        box3Text = findViewById(R.id.tv_ac_wheel_surf_box3);
        box4Text = findViewById(R.id.tv_ac_wheel_surf_box4);
        box1Text.setOnClickListener(this);
        box2Text.setOnClickListener(this);
        box3Text.setOnClickListener(this);
        box4Text.setOnClickListener(this);

        findViewById(R.id.iv_ac_wheel_surf_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish() directly, so the back arrow skips onBackPressed and its event 3
                // report.
                finish();
            }
        });
        initWheel();
        initMarquee();
    }

    private void initWheel() {
        wheelView = findViewById(R.id.wheelSurfView_ac);
        List<Bitmap> iconList = new ArrayList<>();
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_jinbi));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_new_user_reward));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_jinbi));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_new_user_reward));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_jinbi));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_new_user_reward));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_jinbi));
        iconList.add(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_new_user_reward));
        // Turns each of the eight icons to point out from its segment before they join the config.
        List<Bitmap> bitmaps = WheelSurfView.rotateBitmaps(iconList);

        WheelSurfView.Builder config = new WheelSurfView.Builder()
                .setColors(wheelColors)
                .setTexts(wheelTexts)
                .setIcons(bitmaps)
                .setType(1)
                .setTextColor(R.color.colorPrimaryDark)
                .setCount(8) // 个数
                .build();

        wheelView.setConfig(config);
        wheelView.setRotateListener(new WheelRotateListener() {
            @Override
            public void rotating(ValueAnimator animation) {

            }

            @Override
            public void rotateEnd(int rotateNum, String result) {
                // 转盘滚动结束
                canSpin = true;
                handleSpinResult(rotateNum);
                StatsReporter.reportWheelEvent(1, fromSource, -1);
            }

            @Override
            public void rotateBefore(ImageView imageView) {
                // A fast repeat tap is dropped before the count check.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (canSpin) {
                    if (BoxPrefs.getRemainingWheelCount() > 0) {
                        // 滚盘：点击转盘开始滚动
                        int position = new Random().nextInt(8) + 1;
                        wheelView.startRotate(position);
                        // Cleared right after the rotation starts, so taps during the animation
                        // are ignored until rotateEnd sets it back.
                        canSpin = false;
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "今日次数已用完");
                    }
                }
            }
        });
    }

    private void initMarquee() {
        List<String> notices = new ArrayList<>();
        notices.add("130****0001   抽到  50金币 ");
        notices.add("130****0002   抽到  100金币 ");
        notices.add("130****0003   抽到  80金币 ");
        notices.add("130****0004   抽到  70金币 ");
        notices.add("130****0005   抽到  60金币 ");
        notices.add("130****0006   抽到  120金币 ");
        notices.add("130****0007   抽到  50金币 ");
        notices.add("130****0008   抽到  80金币 ");
        notices.add("130****0009   抽到  50金币 ");
        notices.add("130****0010   抽到  50金币 ");
        notices.add("130****0011   抽到  100金币 ");
        notices.add("130****0012   抽到  120金币 ");
        notices.add("130****0013   抽到  50金币 ");
        marqueeView = findViewById(R.id.speak_text);
        final MarqueeAdapter<String> marqueeFactory = new MarqueeAdapter<>(this);
        marqueeFactory.setData(notices);
        marqueeView.setMarqueeFactory(marqueeFactory);
        // Flipping also starts in onStart, which follows onCreate, so on first launch
        // startFlipping is called twice.
        marqueeView.startFlipping();
    }

    /**
     * 转盘结果处理
     */
    private void handleSpinResult(int rotate) {
        //剩余次数减 1
        BoxPrefs.consumeWheelCount();
        // Shown after BoxPrefs.consumeWheelCount() so the label displays the count left after this spin.
        remainingCountText.setText("" + BoxPrefs.getRemainingWheelCount());
        //抽奖次数加 1 用于判断宝箱是否可以领取
        drawCount++;
        // The range check protects the array index; an out-of-range value still spends a spin and
        // counts a draw, but opens no dialog.
        if (rotate > 0 && rotate <= wheelWins.length) {
            if (wheelWins[rotate - 1]) {
                StatsReporter.reportWheelEvent(4, fromSource, -1);
                prizeHelper.showWheelWinDialog(this);
            } else {
                StatsReporter.reportWheelEvent(5, fromSource, -1);
                showNoWinDialog();
            }
        }
    }

    /**
     * 未中奖弹窗
     */
    private void showNoWinDialog() {
        WheelNoWinDialog dialog = new WheelNoWinDialog(this);
        // Not cancelable, so the dialog closes only through one of its two buttons below.
        dialog.setCancelable(false);
        dialog.setConfig(new DialogConfig());
        dialog.show();

        dialog.setDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double button tries the coin ad only when the helper reports it ready, then
                // closes the dialog either way.
                prizeHelper.showCoinAdIfReady(WheelSurfActivity.this);
                dialog.dismiss();
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also hands off to the helper's insert-card activity before
                // dismissing.
                prizeHelper.openInsertCardActivity(WheelSurfActivity.this);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the marquee flips only while the screen is visible.
        marqueeView.startFlipping();
    }

    @Override
    protected void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawCount = 0;
    }

    @Override
    public void onClick(View v) {
        // Fast repeat taps are dropped before any box logic runs, so a rapid second tap shows
        // neither toast nor claim.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_ac_wheel_surf_box1:
                if (!box1Claimed) {
                    // Each box passes its draw threshold and its number: box 1 needs 5 draws, box
                    // 2 needs 20, box 3 needs 40 and box 4 needs 60.
                    tryOpenBox(5, 1);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "奖励已领取");
                }
                break;
            case R.id.tv_ac_wheel_surf_box2:
                if (!box2Claimed) {
                    tryOpenBox(20, 2);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "奖励已领取");
                }
                break;
            case R.id.tv_ac_wheel_surf_box3:
                if (!box3Claimed) {
                    tryOpenBox(40, 3);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "奖励已领取");
                }
                break;
            case R.id.tv_ac_wheel_surf_box4:
                if (!box4Claimed) {
                    tryOpenBox(60, 4);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "奖励已领取");
                }
                break;
            default:
                break;
        }
    }

    private void tryOpenBox(int count, int number) {
        // Example: with 7 draws, box 1 (threshold 5) goes on to claim, while box 2 (20) shows the
        // "连续抽奖20次" toast.
        if (drawCount >= count) {
            claimBoxReward(count, number);
            // Reported after claimBoxReward is called, including when that call returns early
            // because a claim is already pending.
            StatsReporter.reportWheelEvent(2, fromSource, number);
        } else {
            ToastUtils.showToast(this, "连续抽奖" + count + "次才可以开启次宝箱哦");
        }
    }

    /**
     * 开宝箱领取奖励
     */
    private void claimBoxReward(final int amount, final int boxIndex) {
        if (claiming) {
            return;
        }
        claiming = true;
        ExchangeRequest request = new ExchangeRequest();
        // Credits the box's threshold as its coin amount, so box 3 credits 40 coins, with request
        // type 6.
        request.credit(amount, 6, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        claiming = false;
                        // The claimed flag is set before the isFinishing check, so the box stays
                        // claimed even when no dialog can be shown.
                        switch (boxIndex) {
                            case 1:
                                box1Claimed = true;
                                break;
                            case 2:
                                box2Claimed = true;
                                break;
                            case 3:
                                box3Claimed = true;
                                break;
                            case 4:
                                box4Claimed = true;
                                break;
                            default:
                                break;
                        }
                        // A screen left before the answer has no window for the dialog.
                        if (isFinishing()) {
                            return;
                        }
                        showRewardDialog(amount); // 弹出 领取金币广告
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the box flag stays false, so the same box can be tapped and
                        // claimed again.
                        claiming = false;
                        ToastUtils.showToast(getApplicationContext(), "金币奖励领取失败");
                    }
                });
            }
        });
    }

    private void showRewardDialog(int amount) {
        CoinAdDialog dialog = new CoinAdDialog(this);
        // Uses its own ad id, separate from the one the step screen passes to CoinAdDialog.
        dialog.setAdId("YOUR_WHEEL_DIALOG_AD_CODE_ID");
        dialog.setCoinNum(amount);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Event 3 is reported after the system back handling; the toolbar arrow path never reaches
        // here.
        StatsReporter.reportWheelEvent(3, fromSource, -1);
    }
}
