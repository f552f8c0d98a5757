/*
 * Runs the withdrawal screen. It fetches the user's coin balance into coinsLess and shows it both
 * as a currency amount and as a raw count, fills a three-column grid with amount options and lets
 * the user pick one. A submit goes through only if the balance covers the chosen option's needed
 * coins. A successful withdrawal fetches the balance again. StatsReporter receives the event
 * numbers documented on fromSource together with the current balance and the entry source read
 * from the "from" extra. Network callbacks switch to the UI thread before they touch views.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.feng.base.bean.AskBean;
import com.feng.base.bean.MyCoins;
import com.selmetix.king.R;
import com.selmetix.king.adapter.AdvanceMoneysAdapter;
import com.selmetix.king.bean.AdvanceMoneyBean;

import java.math.BigDecimal;
import java.util.List;

import unnamed.AdvanceMoneyPresenter;
import unnamed.ExchangeRequest;
import unnamed.ResponseCallback;
import unnamed.StatsReporter;
import unnamed.ToastUtils;
import unnamed.UserManager;
import unnamed.WithdrawHistoryApi;

public class AdvanceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView moneysList;

    private TextView changeButton;

    private TextView coinsLessView;

    private TextView goldsLessView;

    private TextView changePhoneView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        // Must come before initViews, which calls loadMoneyOptions on it.
        moneysLoader = new AdvanceMoneyPresenter(this);
        initViews();
        loadCoins();
        // Without the extra, fromSource stays -1. The display event is reported with -1 as the
        // coin count, because the balance has not arrived yet.
        if (getIntent().hasExtra("from")){
            fromSource = getIntent().getIntExtra("from", -1);
        }
        StatsReporter.report(1,-1,fromSource);
    }

    private void loadCoins() {
        new WithdrawHistoryApi().fetchMyCoins(new ResponseCallback<MyCoins>() {
            @Override
            public void onSuccess(final MyCoins myCoins) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The balance is stored here as well as displayed, so submitWithdraw
                        // compares against the most recently fetched value. It stays 0 until the
                        // first fetch succeeds.
                        coinsLess = myCoins.getCoinsLess();
                        coinsLessView.setText(formatCoins(myCoins.getCoinsLess()));
                        goldsLessView.setText(myCoins.getCoinsLess() + "金币");
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "获取金币失败");
                    }
                });
            }
        });
    }

    /**
     * Treats 10000 coins as one unit and keeps two decimals with half-down rounding. 12345 gives
     * 1.2345, which becomes 1.23. doubleValue drops the scale, so 15000 shows as "1.5", not
     * "1.50".
     */
    private String formatCoins(int coinsLess) {
        try {
            return "" + new BigDecimal(coinsLess / 10000.0).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        } catch (Exception e) {
            return "0元";
        }
    }

    private void initViews() {
        findViewById(R.id.iv_ac_advance_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moneysList = (RecyclerView) findViewById(R.id.rv_ac_advance_moneys);
        changeButton = findViewById(R.id.tv_ac_advance_change);
        changeButton.setOnClickListener(this);
        changePhoneView = findViewById(R.id.tv_ac_advance_change_phone);
        changePhoneView.setText("转账到您的支付宝账户:" + UserManager.getInstance().getPhoneNumber());

        coinsLessView = findViewById(R.id.tv_ac_advance_coins_less);

        // Three options per row.
        moneysList.setLayoutManager(new GridLayoutManager(this, 3));
        moneysLoader.loadMoneyOptions();
        goldsLessView = findViewById(R.id.tv_ac_advance_golds_less);
    }

    /**
     * Defaults to the first option, so submitting without tapping an option withdraws the first
     * amount.
     */
    private int selectedPosition = 0;

    AdvanceMoneysAdapter moneysAdapter;

    public void setMoneys(List<AdvanceMoneyBean> moneys) {
        moneysAdapter = new AdvanceMoneysAdapter(R.layout.item_advance_money, moneys);
        moneysAdapter.openLoadAnimation();
        moneysList.setAdapter(moneysAdapter);

        // A tap both records the position for submitWithdraw and tells the adapter to highlight
        // that item.
        moneysAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                AdvanceMoneysAdapter infoAdapter = (AdvanceMoneysAdapter) adapter;
                infoAdapter.selectItem(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private AdvanceMoneyPresenter moneysLoader;
    private int coinsLess = 0;

    /**
     * 1#提现界面展示
     * 2#用户提交提现,coins为提交时该用户拥有的总币数
     * 3#用户提现成功,coins为提交时该用户拥有的总币数
     * 4#用户提现失败,coins为提交时该用户拥有的总币数
     * 5#返回单击
     */
    private int fromSource = -1;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ac_advance_change) {
            submitWithdraw();
        }
    }

    /**
     * Requires setMoneys to have run, because it reads the selected option from moneysAdapter.
     * Event 2 is reported before the balance check, so short-balance attempts are counted too.
     */
    private void submitWithdraw() {
        int pos = selectedPosition;
        int needed = moneysAdapter.getData().get(pos).getNeedCoins();
        StatsReporter.report(2, coinsLess,fromSource);
        if (coinsLess < needed) {
            ToastUtils.showToast(getApplicationContext(), "金币不足,快去赚取更多金币吧");
            return;
        }
        ExchangeRequest request = new ExchangeRequest();
        request.withdraw(needed, new ResponseCallback<AskBean>() {
            @Override
            public void onSuccess(AskBean askBean) {
                // coinsLess still holds the balance from before the withdrawal here, because
                // loadCoins only runs afterwards on the UI thread.
                StatsReporter.report(3, coinsLess,fromSource);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), "提现成功，预计1-2个工作日转账至您的支付宝");
                        loadCoins();
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                StatsReporter.report(4, coinsLess,fromSource);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the server's message when there is one, otherwise a generic
                        // failure text.
                        ToastUtils.showToast(getApplicationContext(), msg == null ? "提现失败" : msg);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, so event 5 is sent even as the activity begins finishing.
        StatsReporter.report(5, coinsLess,fromSource);
    }
}
