/*
 * Shows the signed-in user's profile and coin balances and turns taps on its menu rows into
 * navigation. initViews looks the views up, wires each row to onClick or, for the invite code, to
 * a clipboard copy, and then calls loadUserInfo. loadUserInfo also runs again each time the page
 * becomes visible. It fills the name and invite code from UserManager and requests balances
 * through WithdrawHistoryApi, posting the result or an error toast to the main thread. onClick
 * hands each recognised row to the MeNavigator created in initViews, so initViews must have run
 * before any click.
 */
package com.selmetix.king.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.feng.base.bean.MyCoins;
import com.feng.base.bean.UserInfo;
import com.selmetix.king.R;

import java.math.BigDecimal;

import unnamed.MeNavigator;
import unnamed.WithdrawHistoryApi;
import unnamed.ResponseCallback;
import unnamed.UserManager;
import unnamed.MoneyFormatter;
import unnamed.ToastUtils;

public class MeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Created in initViews and used only by onClick to open the other screens.
     */
    private MeNavigator navigator;

    private TextView nickNameText;
    private TextView inviteCodeText;
    private ImageView headImage;
    private LinearLayout advanceLayout;
    private LinearLayout earnDetailsLayout;
    private LinearLayout myOrderLayout;
    private RelativeLayout inviteFriendLayout;
    private TextView todayCoinsText;
    private TextView coinsLessText;
    private TextView coinsTotalText;
    private TextView moneyLessText;
    private RelativeLayout helpLayout;
    private RelativeLayout stepExchangeLayout;
    private RelativeLayout aboutUsLayout;
    private LinearLayout tabToTaskLayout;
    private RelativeLayout setTargetLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Any exception from the feedback setup is printed and ignored, so the fragment is
            // still created without it.
            FeedbackAPI.init(getActivity().getApplication(), "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
            FeedbackAPI.setBackIcon(R.mipmap.back);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        navigator = new MeNavigator(this);
        nickNameText = (TextView) getRootView().findViewById(R.id.tv_fg_me_nick_name);
        inviteCodeText = (TextView)getRootView().findViewById(R.id.tv_fg_me_phone_number);
        inviteCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The tag rather than the shown text is copied, so only the invite code stored
                    // by loadUserInfo reaches the clipboard, without the label prefix.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", inviteCodeText.getTag() + "");
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showToast(getContext(),"邀请码已复制到剪切板");
                }catch (Exception e){
                }
            }
        });
        headImage = (ImageView)getRootView().findViewById(R.id.iv_fg_me_head);

        advanceLayout = (LinearLayout) getRootView().findViewById(R.id.ll_fg_me_advance);
        advanceLayout.setOnClickListener(this);
        earnDetailsLayout = (LinearLayout) getRootView().findViewById(R.id.ll_fg_me_earn_details);
        earnDetailsLayout.setOnClickListener(this);
        myOrderLayout = (LinearLayout) getRootView().findViewById(R.id.ll_fg_me_my_order);
        myOrderLayout.setOnClickListener(this);
        inviteFriendLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_fg_me_invate_friend);
        inviteFriendLayout.setOnClickListener(this);

        todayCoinsText = (TextView)getRootView().findViewById(R.id.tv_fg_me_today_coins);
        coinsLessText = (TextView)getRootView().findViewById(R.id.tv_fg_me_coins_less);
        moneyLessText = (TextView)getRootView().findViewById(R.id.tv_fg_me_money_less);
        coinsTotalText = (TextView)getRootView().findViewById(R.id.tv_fg_me_coins_total);
        helpLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_fg_me_help);
        helpLayout.setOnClickListener(this);
        setTargetLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_fg_set_target);
        setTargetLayout.setOnClickListener(this);

        stepExchangeLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_fg_me_step_exchange_banner);
        stepExchangeLayout.setOnClickListener(this);

        aboutUsLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_fg_me_about_us);
        aboutUsLayout.setOnClickListener(this);

        tabToTaskLayout = (LinearLayout) getRootView().findViewById(R.id.ll_fg_me_tab_to_task);
        tabToTaskLayout.setOnClickListener(this);

        loadUserInfo();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a reload, so returning to this page refreshes the
        // balances. An exception, for example when this runs before initViews has looked the views
        // up, is swallowed.
        if(isVisibleToUser){
            try{
                loadUserInfo();
            }catch(Exception e){

            }
        }
    }



    private void loadUserInfo(){
        // With no user info, the name and code keep their previous text, but the balance request
        // below still runs.
        UserInfo userInfo = UserManager.getUserInfo();
        if(userInfo != null){
            nickNameText.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());
            inviteCodeText.setText("点击复制邀请码: " + userInfo.getInviteCode());
            inviteCodeText.setTag(userInfo.getInviteCode());
        }

        WithdrawHistoryApi myCoinNetwork = new WithdrawHistoryApi();
        myCoinNetwork.fetchMyCoins(new ResponseCallback<MyCoins>() {
            @Override
            public void onSuccess(final MyCoins myCoins) {

                // The views are only touched on the UI thread; the answer comes on OkHttp's, so the
                // work is posted there, also when the page was left meanwhile.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the old values on screen; if one setText throws,
                        // the exception is printed and the fields after it stay unchanged.
                        if(myCoins != null){
                            try{
                                coinsLessText.setText(MoneyFormatter.format(myCoins.getCoinsLess()));
                                todayCoinsText.setText(MoneyFormatter.format(myCoins.getTodayAdd()));
                                coinsTotalText.setText(MoneyFormatter.format(myCoins.getCoinsTotal()));

                                // The money line is derived from the remaining coins, not fetched
                                // separately; formatCoins does the conversion.
                                moneyLessText.setText(" 约 " + formatCoins(myCoins.getCoinsLess()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            @Override
            public void onFailure(int code, final String message) {
                // Failures are also handled on the main thread, as a toast showing the message
                // passed to onFailure.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), message);
                    }
                });
            }
        });

    }

    /**
     * Divides by 10000.0 and rounds to two decimals. For example, 12345 gives 1.2345, which rounds
     * to 1.23 and returns 1.23元. For 15000 the result is 1.50, but doubleValue drops the zero,
     * giving 1.5元. For 0 the result is 0.0元.
     */
    private String formatCoins(int coins){
        try{
            BigDecimal price = new BigDecimal((coins / 10000.0));
            // The value is built from a double, so exact ties are rare.
            price = price.setScale(2, BigDecimal.ROUND_HALF_DOWN);//保留两位小数
            double result = price.doubleValue();
            return result + "元";
        }catch(Exception e){
            return "0元";
        }
    }


    /**
     * Every row registered with this listener in initViews has a case below; only the advance
     * screen receives a Context.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids not listed here are ignored. The invite code has its own listener and is not routed
        // through this switch.
        switch (id){
            case R.id.ll_fg_me_my_order:
                navigator.openMyOrder();
                break;
            case R.id.ll_fg_me_advance:
                navigator.openAdvance(getContext());
                break;
            case R.id.ll_fg_me_earn_details:
                navigator.openEarnDetails();
                break;
            case R.id.rl_fg_me_invate_friend:
                navigator.openInviteFriend();
                break;
            case R.id.rl_fg_me_help:
                navigator.openFeedback();
                break;
            case R.id.ll_fg_me_tab_to_task:
                navigator.switchToTaskTab();
                break;
            case R.id.rl_fg_set_target:
                navigator.openSetPlan();
                break;
            case R.id.rl_fg_me_step_exchange_banner:
                navigator.openStepExchange();
                break;
            case R.id.rl_fg_me_about_us:
                navigator.openAboutUs();
                break;
        }
    }

}
